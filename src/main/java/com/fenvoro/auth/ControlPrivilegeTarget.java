/*
 * Supplies the form and control names that ControlTargetType compares against target names of the
 * form "Form/Control".
 */
package com.fenvoro.auth;

public interface ControlPrivilegeTarget extends PrivilegeTarget
{
    String getFormName();
    String getControlName();
}
