/*
 * Layout target contract that exposes the creating user and the numeric view id.
 */
package com.fenvoro.auth;

public interface LayoutPrivilegeTarget extends PrivilegeTarget {
    public String getCreateUser ();
    public long getViewId ();
}
