/*
 * Immutable serializable fund target: FundTargetType matches account-code rows against acctCd and
 * treats manager as the owner.
 */
package com.fenvoro.auth;

import java.io.Serializable;

public class FundManager implements FundPrivilegeTarget, Serializable {
	private final String acctCd;
	private final String manager;
	
	public FundManager (String acctCd, String manager) {
		this.acctCd = acctCd;
		this.manager = manager;
	}
	
	public String getManager () {
		return manager;
	}
	
	public String getAcctCd () {
		return acctCd;
	}
}
