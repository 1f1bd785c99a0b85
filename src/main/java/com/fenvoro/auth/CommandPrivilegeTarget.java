/*
 * Supplies the class name that CommandTargetType compares against the grant's target name.
 */
package com.fenvoro.auth;

public interface CommandPrivilegeTarget extends PrivilegeTarget
{
    String getClassName();
}
