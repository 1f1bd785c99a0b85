/*
 * Supplies shared logic for target types whose resources have an owner user: subclasses give
 * getOwner for an object and getOwnerColumn for SQL, and the default SQL builders and name checks
 * derive from those two. Valid target names are [owner], [unassigned], [associated] when a
 * subclass supplies associated SQL, and group names resolved through KeyMaster.
 */
package com.fenvoro.auth;

/**
 * Defines an abstract type of privilege target.
 *
 * <p>The owner based privilege target type is defined for privileges that are
 * granted on resources that have owners. For example, a layout is owned by
 * the user who creates it.</p>
 */
public abstract class OwnerBasedTargetType extends TargetType {

  public abstract String getOwner(PrivilegeTarget target);

  public abstract String getOwnerColumn(String tableAlias);

  public String getOwnerTargetNameSql(String tableAlias) {
    // A null owner yields '[unassigned]', an owner equal to the bound ? parameter yields
    // '[owner]', and any other owner yields NULL.
    String owner = getOwnerColumn(tableAlias);
    return "CASE"
        + "      WHEN " + owner + " IS NULL THEN '[unassigned]'"
        + "     WHEN " + owner + " = ? THEN '[owner]'"
        + "   END  ";
  }

  public String getAssociatedTargetNameSql(String tableAlias) {
    return null;
  }

  public String getConstraint(String tableAlias) {
    return null;
  }

  public String getAttributesSql(String tableAlias) {
    return null;
  }

  public String getMemberTable() {
    return "PDF_USER_GROUP";
  }

  public String getMemberColumn() {
    return "USER_CD";
  }

  public String getMemberListSql(String tableAlias) {
    return getOwnerListSql(tableAlias);
  }

  public String getOwnerListSql(String tableAlias) {
    return getOwnerColumn(tableAlias);
  }

  public String getAssociatedListSql(String tableAlias) {
    return null;
  }

  public String getIsUnassignedSql(String tableAlias) {
    return getOwnerColumn(tableAlias) + " IS NULL";
  }

  public String getUnassignedFilterSql(String tableName) {
    return null;
  }

  public boolean isSupportedInAuthClause(Privilege privilege) {
    // Compares by name, so a privilege called VIEW in any subclass qualifies.
    return privilege.toString().equals("VIEW");
  }

  @Override
  public boolean isGroupTargetName(String targetName) {
    // Any name neither bracketed nor "*" is a group, so "TRADERS" is a group name but "[owner]" is
    // not.
    return !(targetName.startsWith("[") && targetName.endsWith("]")
        || targetName.equals("*"));
  }

  @Override
  public boolean matchTargetName(String currentUser, String targetNameType,
      String targetName, PrivilegeTarget target, Privilege privilege,
      PrivilegeValue value) throws AuthException {
    String owner = getOwner(target);
    if (targetName.equals("[owner]")) {
      return currentUser.equals(owner);
    } else if (targetName.equals("[unassigned]")) {
      return owner == null;
    } else {
      // In this default, [associated] reaches here too and is looked up as a group name.
      return isOwnerInTargetGroup(owner, targetName);
    }
  }

  @Override
  public boolean isValidTargetName(String targetName) {
    // Calls the subclass SQL builder with an empty alias only to learn whether associated targets
    // exist; a null result rejects [associated].
    boolean hasAssociated = getAssociatedTargetNameSql("") != null;
    return "[owner]".equals(targetName)
        || "[unassigned]".equals(targetName)
        || (hasAssociated && "[associated]".equals(targetName))
        || isGroupTargetName(targetName);
  }

  protected boolean isOwnerInTargetGroup(String owner, String targetName)
      throws AuthException {
    return KeyMaster.getInstance().isUserInGroup(owner, targetName);
  }
}
