package com.fenvoro.auth;

/**
 * Defines the MWB_PROFILE target type.
 *
 * <p>The mwb profile target type is defined for privileges relating to
 * profiles. The protected tables are compared against the query constraints
 * using the user who created the profile.</p>
 */
public final class MwbProfTargetType extends OwnerBasedTargetType {
  public static final MwbProfTargetType INSTANCE = new MwbProfTargetType();

  private MwbProfTargetType() { }

  public Privilege getPrivilege(String name) {
    return MwbProfPrivilege.valueOf(name);
  }

  /**
   * Both tables are matched through their CREATE_USER column, qualified by the alias given here.
   */
  public Relationship[] getProtectedTables() {
    return new Relationship[] {
        new Relationship("TS_MWB_DESKTOP", "MD"),
        new Relationship("TS_ORDER_GEN", "OG")
    };
  }

  public String getOwner(PrivilegeTarget target) {
    if (target instanceof MwbProfPrivilegeTarget) {
      MwbProfPrivilegeTarget pt = (MwbProfPrivilegeTarget) target;
      return pt.getCreateUser();
    }
    // Only profile targets carry a creating user; any other target is rejected.
    throw new IllegalArgumentException();
  }

  public String getOwnerColumn(String tableAlias) {
    return tableAlias + ".CREATE_USER";
  }

  public boolean isSupportedInAuthClause(Privilege privilege) {
    // Compared by identity, so only these two constants qualify, not other privileges with the
    // same names.
    return privilege == MwbProfPrivilege.VIEW
        || privilege == MwbProfPrivilege.EDIT;
  }
}
