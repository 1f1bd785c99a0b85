/*
 * Profile target whose create user ProfileTargetType treats as its owner.
 */
package com.fenvoro.auth;

public interface ProfilePrivilegeTarget extends PrivilegeTarget {

    String getCreateUser();

}
