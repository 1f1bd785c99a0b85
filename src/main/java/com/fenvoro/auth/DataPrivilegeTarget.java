/*
 * Supplies a short bean name for the data target type.
 */
package com.fenvoro.auth;

public interface DataPrivilegeTarget extends PrivilegeTarget
{
    String getShortBeanName();
}
