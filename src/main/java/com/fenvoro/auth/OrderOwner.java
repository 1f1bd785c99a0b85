package com.fenvoro.auth;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * The standard implementation of the order owner.
 */
public class OrderOwner {
  public static final String OWNER_SQL;
  public static final String IS_MANAGER_SQL;

  /**
   * The same list feeds both isManagerOrder and the SQL below, so the Java and SQL owner rules
   * stay in step.
   */
  private static final Collection managerStatus = Arrays.asList(new String[] {
      "PREALERT",
      "PRELIM",
      "PREOK",
      "PREWARN",
    });

  static {
    StringBuffer ownerSql = new StringBuffer();
    StringBuffer isManagerSql = new StringBuffer();
    ownerSql.append("CASE WHEN O.ORDER_TYPE='M' OR (" +
        "O.ORDER_TYPE='P' AND (" +
        "O.TRADER IS NULL OR O.STATUS IN (");
    for (Iterator iterator = managerStatus.iterator();
        iterator.hasNext(); ) {
      String status = (String) iterator.next();
      // Each status becomes a quoted literal, giving IN ('PREALERT','PRELIM','PREOK','PREWARN').
      ownerSql.append('\'').append(status).append('\'');
      if (iterator.hasNext()) {
        ownerSql.append(',');
      }
    }
    ownerSql.append(")))");
    // Copied before the THEN branches are added, so IS_MANAGER_SQL tests exactly the same
    // condition as OWNER_SQL.
    isManagerSql.append(ownerSql);
    // There is no ELSE, so a non-manager order with no ops member and no trader yields NULL, as
    // getOwner does.
    ownerSql.append(" THEN O.MANAGER " +
        "WHEN O.OPS_ASSIGN IS NOT NULL THEN O.OPS_ASSIGN " +
        "WHEN O.TRADER IS NOT NULL THEN O.TRADER " +
        "END");
    OWNER_SQL = ownerSql.toString();
    isManagerSql.append(" THEN 'Y' ELSE 'N' END");
    IS_MANAGER_SQL = isManagerSql.toString();
  }

  /**
   * Retrieves the user who is responsible for the order.
   *
   * <p>The user who is responsible for an order is the manager if the order
   * is a manager order or if the order is a processed cross that has no
   * trader or is in one of the pre-trade compliance statuses. Otherwise,
   * the user who is responsible for the order is the operations team member
   * if operations has been assigned. Otherwise, the user who is responsible
   * for the order is the trader.</p>
   *
   * @param order The order to retrieve the owner of.
   * @return the user who is responsible for the order.
   */
  public static String getOwner(OrderPrivilegeTarget order) {
    // Stays null when no branch applies, which callers treat as unassigned.
    String owner = null;
    if (isManagerOrder(order)) {
      owner = order.getManager();
    } else if (order.getOpsAssign() != null) {
      owner = order.getOpsAssign();
    } else if (order.getTrader() != null) {
      owner = order.getTrader();
    }
    return owner;
  }

  public static boolean isManagerOrder(OrderPrivilegeTarget order) {
    String orderType = order.getOrderType();
    // && binds tighter than ||, so this means "M", or "P" with either no trader or a manager
    // status.
    return "M".equals(orderType) || "P".equals(orderType)
        && (order.getTrader() == null
        || managerStatus.contains(order.getStatus()));
  }

  public static String getOwnerSql(String tableName) {
    // Every "O." is rewritten, which relies on "O." appearing only as the alias prefix. For
    // example, alias "X" gives X.ORDER_TYPE.
    return OWNER_SQL.replace("O.", tableName + ".");
  }

  public static String getIsManagerSql(String tableName) {
    return IS_MANAGER_SQL.replace("O.", tableName + ".");
  }
}
