/*
 * Singleton owner-based target type for scenarios, each owned by its create user. The protected
 * table TS_SCENARIO, aliased SC, has USE as its default privilege instead of VIEW. USE is the only
 * privilege allowed in authorization clauses.
 */
package com.fenvoro.auth;

public final class ScenarioTargetType extends OwnerBasedTargetType {

    public static final ScenarioTargetType INSTANCE = new ScenarioTargetType();

    private ScenarioTargetType() {
    }

    public Relationship[] getProtectedTables() {
        return new Relationship[] { new Relationship("TS_SCENARIO", "SC", ScenarioPrivilege.USE.toString()) };
    }

    public String getOwner(PrivilegeTarget target) {
        if (target instanceof ScenarioPrivilegeTarget) {
            ScenarioPrivilegeTarget pt = (ScenarioPrivilegeTarget)target;
            return pt.getCreateUser();
        } else {
            // A target that is not a ScenarioPrivilegeTarget throws IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }

    public String getOwnerColumn(String tableAlias) {
        return tableAlias + ".CREATE_USER";
    }

    public Privilege getPrivilege(String name) {
        return ScenarioPrivilege.valueOf(name);
    }

    public boolean isSupportedInAuthClause(Privilege privilege) {
        return privilege == ScenarioPrivilege.USE;
    }

}
