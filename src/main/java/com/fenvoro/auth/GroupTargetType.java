/*
 * Singleton resource-based target type for groups whose checks run only in memory. A row named "*"
 * matches any target; otherwise the row's target name must equal a group target's code. It refuses
 * to build SQL match clauses and accepts every target name as valid.
 */
package com.fenvoro.auth;

public final class GroupTargetType extends ResourceBasedTargetType {
    public static final GroupTargetType INSTANCE = new GroupTargetType();

    private GroupTargetType() {
    }

    public Privilege getPrivilege(String name) {
        return GroupPrivilege.valueOf(name);
    }

    public boolean matchTargetName(String currentUser, String targetNameType, String targetName, PrivilegeTarget target, Privilege privilege, PrivilegeValue value) throws AuthException {
        // The wildcard is tested before the type check, so it matches even a null target or one
        // that is not a group.
        if(targetName.equals("*")) {
            return true;
        }

        if(target instanceof GroupPrivilegeTarget) {
            GroupPrivilegeTarget privilegeTarget = (GroupPrivilegeTarget) target;
            return (targetName.equals(privilegeTarget.getGrpCd()));
        } else {
            return false;
        }
    }

    public String getTargetMatchSql(SqlPrivilegeData sqlPrivilegeData) {
        throw new UnsupportedOperationException("Group operations are only executed in memory.");
    }

    public boolean isValidTargetName(String targetName) {
        return true;
    }

    public Relationship[] getProtectedTables() {
        // These entries pass null where the fund relationships name CS_FUND and its linking
        // column.
        return new Relationship[] {
                new Relationship("PDF_CLIENT_TABLE", "PCT", null, "table_name", null),
                new Relationship("PDF_NAVIGATION", "PN", null, "nav_id", null),
                new Relationship("PDF_QUERY", "PQ", null, "qry_id", null),
                new Relationship("PDF_QUEUE", "PQU", null, "queue_id", null),
                new Relationship("PDF_REPORT", "PR", null, "report_id", null),
                new Relationship("PDF_RESULT_SET", "PRS", null, "result_set_cd", null)
        };
    }
}
