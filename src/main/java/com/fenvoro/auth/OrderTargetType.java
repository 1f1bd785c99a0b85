/*
 * Applies privileges to orders, deciding both in Java and in generated SQL whether a grant's
 * target name matches an order. Ownership comes from OrderOwner, as getOwner on an order object
 * and as a SQL CASE expression over a table alias; the SQL builders override the owner-based
 * defaults because an order has no single owner column. A static flag, oldOrderView, widens VIEW
 * matching so the manager, trader and ops assignee all count, and it is shared by every caller.
 */
package com.fenvoro.auth;

/**
 * Defines the ORDER target type.
 *
 * <p>The order target type is defined for privileges applied to orders.
 * Relationships are compared against the queries to determine whether it is
 * valid to execute the privilege against an order. An order qualifies if its
 * owner is the user or belongs to the target group.</p>
 */
public final class OrderTargetType extends OwnerBasedTargetType {
  /**
   * Attribute strings returned by getAttributes; getAttributesSql builds the same two forms in
   * SQL.
   */
  public final static String MANAGER_ORDER = "{OT=M}";
  public final static String TRADER_ORDER = "{OT=T}";
  public final static OrderTargetType INSTANCE = new OrderTargetType();
  /**
   * Static and shared by all callers; changing it changes how VIEW grants match in
   * matchTargetName.
   */
  private static boolean oldOrderView = false;

  private OrderTargetType() {
  }

  public static boolean isOldOrderView() {
    return oldOrderView;
  }

  public static void setOldOrderView(boolean oldOrderView) {
    OrderTargetType.oldOrderView = oldOrderView;
  }

  public Privilege getPrivilege(String name) {
    return OrderPrivilege.valueOf(name);
  }

  public String getAttributes(PrivilegeTarget target) {
    if (target instanceof OrderPrivilegeTarget) {
      OrderPrivilegeTarget order = (OrderPrivilegeTarget) target;
      // An order with no type is reported as a manager order without consulting OrderOwner.
      if (order.getOrderType() == null) {
        return MANAGER_ORDER;
      }
      return "{OT="
          + (OrderOwner.isManagerOrder(order) ? "M" : "T")
          + "}";
    }
    throw new IllegalArgumentException("An OrderBean is required.");
  }

  public String getAttributesSql(String tableName) {
    // Maps the 'Y' or 'N' from OrderOwner's manager test to {OT=M} or {OT=T}, the same strings
    // getAttributes returns.
    return "'{OT='||CASE "
        + OrderOwner.getIsManagerSql(tableName)
        + " WHEN 'Y' THEN 'M'"
        + " WHEN 'N' THEN 'T'"
        + " END||'}'";
  }

  public boolean matchTargetName(String currentUser, String targetNameType,
      String targetName,
      PrivilegeTarget target, Privilege privilege, PrivilegeValue value)
      throws AuthException {
    if (target instanceof OrderPrivilegeTarget) {
      OrderPrivilegeTarget order = (OrderPrivilegeTarget) target;
      String owner = getOwner(target);
      // [owner] also matches any order with no manager; under oldOrderView a VIEW check accepts
      // any of the three assigned users, not only the computed owner.
      if (targetName.equals("[owner]")) {
        if (oldOrderView && privilege == OrderPrivilege.VIEW) {
          return currentUser.equals(order.getManager())
              || currentUser.equals(order.getTrader())
              || currentUser.equals(order.getOpsAssign())
              || order.getManager() == null;
        } else {
          return (currentUser.equals(owner)
              || order.getManager() == null);
        }
      } else if (targetName.equals("[unassigned]")) {
        return (owner == null);
      } else if (targetName.equals("[associated]")) {
        // Matches a user named on the order who is not its owner; an order without a manager
        // matches for anyone except its owner.
        return (currentUser.equals(order.getManager())
            || currentUser.equals(order.getTrader())
            || currentUser.equals(order.getOpsAssign())
            || order.getManager() == null) && !currentUser.equals(owner);
      } else {
        // Group names never match an order that has no owner.
        if (owner == null) {
          return false;
        }
        // The widened VIEW match is skipped for DENY values, so a group denial applies only when
        // the computed owner is in that group.
        if (oldOrderView
            && value != PrivilegeValue.DENY
            && privilege == OrderPrivilege.VIEW) {
          return (isOwnerInTargetGroup(order.getManager(), targetName)
              || isOwnerInTargetGroup(order.getTrader(), targetName)
              || isOwnerInTargetGroup(order.getOpsAssign(), targetName));
        } else {
          return isOwnerInTargetGroup(owner, targetName);
        }
      }
    }
    throw new IllegalArgumentException();
  }

  @Override
  public boolean isValidTargetName(String targetName) {
    // Adds "*", which isGroupTargetName rejects, to the owner-based names.
    return "*".equals(targetName) || super.isValidTargetName(targetName);
  }

  @Override
  public String getOwnerTargetNameSql(String ta) {
    // With alias O, an owner equal to the bound user gives '[owner]', a null owner becomes
    // '[unassigned]' through COALESCE, and any other owner gives NULL.
    return " CASE COALESCE(" + OrderOwner.getOwnerSql(ta) + ", '[unassigned]')"
        + " WHEN ? THEN '[owner]'"
        + " WHEN '[unassigned]' THEN '[unassigned]'"
        + " END";
  }

  @Override
  public String getAssociatedTargetNameSql(String ta) {
    // The single ? takes the current user; an order where the user is in none of the three columns
    // gives NULL.
    return "CASE WHEN ? IN(" + ta + ".MANAGER, " + ta
        + ".TRADER, " + ta + ".OPS_ASSIGN)"
        + "THEN '[associated]' END";
  }

  @Override
  public String getOwnerListSql(String ta) {
    return OrderOwner.getOwnerSql(ta);
  }

  @Override
  public String getUnassignedFilterSql(String tableName) {
    // Keeps only orders whose computed owner is set.
    return getOwnerListSql(tableName) + " IS NOT NULL ";
  }

  @Override
  public String getAssociatedListSql(String ta) {
    return ta + ".MANAGER, " + ta + ".TRADER, " + ta + ".OPS_ASSIGN";
  }

  @Override
  public String getIsUnassignedSql(String tableAlias) {
    return getOwnerListSql(tableAlias) + " IS NULL";
  }

  @Override
  public String getConstraint(String tableName) {
    return tableName + ".MANAGER IS NOT NULL"
        + " AND " + tableName + ".ORDER_TYPE IS NOT NULL";
  }

  public Relationship[] getProtectedTables() {
    return new Relationship[] {
        new Relationship("TS_ORDER", "O"),
        new Relationship("TS_ORDER_PLACEMENT", "OP",
            "TS_ORDER", "ORDER_ID", "OP.ORDER_ID"),
        new Relationship("TS_FILL", "FIL",
            "TS_ORDER", "ORDER_ID", "FIL.ORDER_ID")
    };
  }

  public String getOwner(PrivilegeTarget target) {
    if (target instanceof OrderPrivilegeTarget) {
      return OrderOwner.getOwner((OrderPrivilegeTarget) target);
    }
    throw new IllegalArgumentException();
  }

  public String getOwnerColumn(String tableAlias) {
    // Returns null because ownership is a CASE expression, not one column; every inherited builder
    // that reads this column is overridden above.
    return null;
  }
}
