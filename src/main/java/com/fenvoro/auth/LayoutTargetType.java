package com.fenvoro.auth;

/**
 * Defines the LAYOUT target type.
 *
 * <p>The LAYOUT target type is defined for the definable view privileges. Each
 * view holds a set of resources which may be viewed and manipulated
 * collectively.</p>
 */
public final class LayoutTargetType extends OwnerBasedTargetType {
  /**
   * Shared singleton, so callers can compare target types by identity.
   */
  public static final LayoutTargetType INSTANCE = new LayoutTargetType();
  
  private LayoutTargetType() {
  }

  public Privilege getPrivilege(String name) {
    return LayoutPrivilege.valueOf(name);
  }

  public Relationship[] getProtectedTables() {
    return new Relationship[] {
        new Relationship("CS_VIEW", "VW",
            LayoutPrivilege.DEFINE.toString()),
    };
  }

  public String getOwner(PrivilegeTarget target) {
    if (target instanceof LayoutPrivilegeTarget) {
      LayoutPrivilegeTarget pt = (LayoutPrivilegeTarget) target;
      return pt.getCreateUser();
    }
    // Only layout targets have a creating user; any other target is rejected.
    throw new IllegalArgumentException();
  }

  public String getOwnerColumn(String tableAlias) {
    return tableAlias + ".CREATE_USER";
  }

  public boolean isSupportedInAuthClause(Privilege privilege) {
    // Compared by identity, so only DEFINE qualifies here, not the VIEW accepted by default.
    return LayoutPrivilege.DEFINE == privilege;
  }
}
