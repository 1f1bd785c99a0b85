/*
 * Target that exposes a type name, which PrivTargetType resolves through TargetType.valueOf.
 */
package com.fenvoro.auth;

public interface PrivPrivilegeTarget extends PrivilegeTarget {

    String getTargetType();
    String getTargetName();

}
