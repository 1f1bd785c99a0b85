/*
 * Fund target contract: the account code is used for name matching and the manager for ownership.
 */
package com.fenvoro.auth;

public interface FundPrivilegeTarget extends PrivilegeTarget {
    public String getManager ();
    public String getAcctCd ();
}
