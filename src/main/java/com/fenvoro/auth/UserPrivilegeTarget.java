/*
 * Privilege target identified by a login name, which UserTargetType uses as the owner.
 */
package com.fenvoro.auth;

public interface UserPrivilegeTarget extends PrivilegeTarget {

   public String getLoginName();

}
