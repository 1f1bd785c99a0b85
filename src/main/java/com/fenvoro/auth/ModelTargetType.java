package com.fenvoro.auth;

/**
 * Defines the MODEL target type.
 *
 * <p>The model target type is defined for the model privileges. Models that
 * belong to the protected tables are compared against the query constraints
 * using the manager of the model.</p>
 */
public final class ModelTargetType extends OwnerBasedTargetType {
  public static final ModelTargetType INSTANCE = new ModelTargetType();

  private ModelTargetType() {
  }

  public Privilege getPrivilege(String name) {
    return ModelPrivilege.valueOf(name);
  }

  /**
   * A new array is built on every call; each child table is tied back to TS_MODEL through
   * MODEL_ID.
   */
  public Relationship[] getProtectedTables() {
    return new Relationship[] {
        new Relationship("TS_MODEL", "MDL"),
        new Relationship("TS_MODEL_DEVIATION", "MDLDEV",
            "TS_MODEL", "MODEL_ID", "MDLDEV.MODEL_ID"),
        new Relationship("TS_MODEL_DEVIATION_SUMMARY", "MDLSUM",
            "TS_MODEL", "MODEL_ID", "MDLSUM.MODEL_ID"),
        new Relationship("TS_MODEL_HISTORY", "MDLH",
            "TS_MODEL", "MODEL_ID", "MDLH.MODEL_ID"),
        new Relationship("TS_MODEL_NODE", "MDLN",
            "TS_MODEL", "MODEL_ID", "MDLN.MODEL_ID"),
        new Relationship("TS_MODEL_NODE_HISTORY", "MDLNH",
            "TS_MODEL", "MODEL_ID", "MDLNH.MODEL_ID"),
    };
  }

  public String getOwner(PrivilegeTarget target) {
    if (target instanceof ModelPrivilegeTarget) {
      ModelPrivilegeTarget model = (ModelPrivilegeTarget) target;
      return model.getManager();
    }
    // Only model targets carry a manager; any other target is rejected.
    throw new IllegalArgumentException();
  }

  public String getOwnerColumn(String tableAlias) {
    return tableAlias + ".MANAGER";
  }

  public boolean isSupportedInAuthClause(Privilege privilege) {
    // Compared by name, not identity, so a privilege of another type named VIEW, EDIT or PUBLISH
    // also passes. DELETE never does.
    return privilege.toString().equals(ModelPrivilege.VIEW.toString())
        || privilege.toString().equals(ModelPrivilege.EDIT.toString())
        || privilege.toString().equals(ModelPrivilege.PUBLISH.toString());
  }
}
