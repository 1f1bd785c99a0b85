/*
 * Singleton target type for funds. It matches authorization rows either by group, which it hands
 * to the owner-based parent, or by account code. It also supplies SQL fragments for filtering fund
 * tables: the protected tables keyed to CS_FUND and ACCT_CD, the MANAGER owner column, and a
 * TARGET_NAME test built from FundSqlPrivilegeData.
 */
package com.fenvoro.auth;

public final class FundTargetType extends OwnerBasedTargetType implements ResourceBasedTargetTypeSql {
	public static final FundTargetType INSTANCE = new FundTargetType();
    public static final String RESOURCE_TARGET_NAME_TYPE = "ACCT_CD";

    private FundTargetType() {
    }

    public Privilege getPrivilege(String name) {
        return FundPrivilege.valueOf(name);
    }

    public boolean matchTargetName(String currentUser, String targetNameType, String targetName, PrivilegeTarget target,
                                   Privilege privilege, PrivilegeValue value) throws AuthException {
        boolean isMatch = false;

        // GROUP rows use the parent's owner logic, and ACCT_CD rows compare the row's target name
        // with the target's account code. Any other name type, or a target that is not a fund,
        // gives no match.
        if ("GROUP".equals(targetNameType)) {
            isMatch = super.matchTargetName(currentUser, targetNameType, targetName, target, privilege, value);
        } else if (RESOURCE_TARGET_NAME_TYPE.equals(targetNameType)) {
            if (target instanceof FundPrivilegeTarget) {
                isMatch = targetName.equals(((FundPrivilegeTarget) target).getAcctCd());
            }
        }

        return isMatch;
    }
    
    public Relationship[] getProtectedTables() {
		return new Relationship[] {
				new Relationship ("CS_FUND", "F"),
				new Relationship ("TS_ORDER_ALLOC", "OA", "CS_FUND", "ACCT_CD", "OA.ACCT_CD"),
				new Relationship ("CS_POSITION", "P", "CS_FUND", "ACCT_CD", "P.ACCT_CD"),
				new Relationship ("TS_TAX_LOT", "TL", "CS_FUND", "ACCT_CD", "TL.ACCT_CD"),
				new Relationship ("TS_TAX_LOT_ALLOC", "TLA", "CS_FUND", "ACCT_CD", "TLA.ACCT_CD"),
				new Relationship ("CS_BUCKET_MEMBER_V2", "BM", "CS_FUND", "ACCT_CD", "BM.POSITION_ACCT_CD"),
				new Relationship ("CSM_COLLATERAL_DETAIL", "COLLATD", "CS_FUND", "ACCT_CD", "COLLATD.ACCT_CD"),
				new Relationship ("CS_FROZEN_POSITION", "CSFP", "CS_FUND", "ACCT_CD", "CSFP.ACCT_CD")};

	}
	
	public String getOwner(PrivilegeTarget target) {
		// Only fund targets have an owner here; any other target is rejected with an unchecked
		// exception.
		if (target instanceof FundPrivilegeTarget) {
			FundPrivilegeTarget pt = (FundPrivilegeTarget) target;
			return pt.getManager ();
		} else {
			throw new IllegalArgumentException ();
		}
	}

	public String getOwnerColumn(String tableAlias) {
		return tableAlias + ".MANAGER";
	}
    
	public String getUnassignedFilterSql(String tableAlias) {
		// With alias F this yields "F.MANAGER IS NOT NULL ", which keeps only rows that have a
		// manager.
		return getOwnerColumn(tableAlias) + " IS NOT NULL ";
	}

	public String getTargetMatchSql(SqlPrivilegeData sqlPrivilegeData) {
		if (sqlPrivilegeData instanceof FundSqlPrivilegeData) {
			// The foreign key is appended as raw SQL text, for example "TARGET_NAME=F.ACCT_CD".
			// Any other data type yields 1=0, which matches no row.
			return "TARGET_NAME=" + ((FundSqlPrivilegeData) sqlPrivilegeData).getForeignKey();
		} else {
			return "1=0";
		}
	}
	
	public String getAttributesSql(SqlPrivilegeData sqlPrivilegeData) {
		return null;
	}

    public boolean isSupportedInAuthClause(Privilege privilege) {
        // These are the only two privileges that are used with this target type in the authorization clause query.  If
        // another one is added, please add it to this list.
        return (privilege.toString().equals("VIEW") || privilege.toString().equals("TRADE"));
    }
}
