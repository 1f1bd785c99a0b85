/*
 * Singleton owner-based target type for profiles. The owner is the target's create user. In SQL
 * the owner is read from the CREATE_USER column of TS_PROFILE, aliased TP. Both VIEW and EDIT may
 * appear in authorization clauses.
 */
package com.fenvoro.auth;

public final class ProfileTargetType extends OwnerBasedTargetType {

    public static final ProfileTargetType INSTANCE = new ProfileTargetType();

    private ProfileTargetType() {
    }

    public Privilege getPrivilege(String name) {
        return ProfilePrivilege.valueOf(name);
    }

    public Relationship[] getProtectedTables() {
        return new Relationship[] { new Relationship("TS_PROFILE", "TP") };
    }

    public String getOwner(PrivilegeTarget target) {
        if (target instanceof ProfilePrivilegeTarget) {
            ProfilePrivilegeTarget pt = (ProfilePrivilegeTarget)target;
            return pt.getCreateUser();
        } else {
            // A target that is not a ProfilePrivilegeTarget throws instead of returning null.
            throw new IllegalArgumentException();
        }
    }

    public String getOwnerColumn(String tableAlias) {
        // With alias "TP" this gives "TP.CREATE_USER".
        return tableAlias + ".CREATE_USER";
    }

    public boolean isSupportedInAuthClause(Privilege privilege) {
        return privilege == ProfilePrivilege.VIEW || privilege == ProfilePrivilege.EDIT;
    }

}
