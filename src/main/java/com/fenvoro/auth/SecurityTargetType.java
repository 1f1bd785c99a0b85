/*
 * Resource-based target type for securities. A target name is an INV_CLASS_CD value, or "*" for
 * all. In memory, matching asks KeyMaster whether the security's type code belongs to that class.
 * In SQL, the same test is a subquery against CSM_SEC_TYP_INV_CLASS, keyed on the alias S of
 * CSM_SECURITY.
 */
package com.fenvoro.auth;

public class SecurityTargetType extends ResourceBasedTargetType {

    public static final SecurityTargetType INSTANCE = new SecurityTargetType();

    public String getTargetMatchSql(SqlPrivilegeData sqlPrivilegeData) {
        // Depends on the security table being aliased S, as getProtectedTables declares.
        return "(TARGET_NAME = '*' OR TARGET_NAME IN (SELECT INV_CLASS_CD "
                + "FROM CSM_SEC_TYP_INV_CLASS XYZZY WHERE XYZZY.SEC_TYP_CD = S.SEC_TYP_CD))";
    }

    public Privilege getPrivilege(String name) {
        return SecurityPrivilege.valueOf(name);
    }

    public boolean matchTargetName(String currentUser, String targetNameType, String targetName,
            PrivilegeTarget target, Privilege privilege, PrivilegeValue value) throws AuthException {
        if (targetName.equals("*")) {
            return true;
        }
        // The cast is unchecked, so a target of another type raises ClassCastException. A null
        // type code never matches.
        String secTypCd = ((SecurityPrivilegeTarget)target).getSecTypCd();
        if (secTypCd == null) {
            return false;
        }
        return KeyMaster.getInstance().isSecTypeInInvClass(secTypCd, targetName);
    }

    /**
     * Accepts every name, so an unknown class is only seen as a failed match later.
     */
    public boolean isValidTargetName(String targetName) {
        return true;
    }

    public Relationship[] getProtectedTables() {
        return new Relationship[] { new Relationship("CSM_SECURITY", "S") };
    }

    public boolean isSupportedInAuthClause(Privilege privilege) {
        return privilege == SecurityPrivilege.INIT_TRADE || privilege == SecurityPrivilege.EXEC_TRADE
                || super.isSupportedInAuthClause(privilege);
    }

}
