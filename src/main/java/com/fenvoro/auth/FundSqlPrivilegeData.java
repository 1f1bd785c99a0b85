/*
 * Holds the SQL expression that FundTargetType compares with TARGET_NAME when it builds a match
 * clause.
 */
package com.fenvoro.auth;

public class FundSqlPrivilegeData implements SqlPrivilegeData {
	private final String foreignKey;
	
	public FundSqlPrivilegeData (String foreignKey) {
		this.foreignKey = foreignKey;
	}
	
	public String getForeignKey () {
		return foreignKey;
	}
}
