/*
 * Supplies the creating user, which AcctFiltTargetType returns as the owner of the target.
 */
package com.fenvoro.auth;

public interface AcctFiltPrivilegeTarget extends PrivilegeTarget
{
    String getCreateUser();
}
