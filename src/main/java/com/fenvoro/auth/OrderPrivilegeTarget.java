package com.fenvoro.auth;

/**
 * OrderOwner reads the order type, status, trader and ops member to choose the owner.
 * OrderTargetType lets every user match [owner] when getManager is null.
 */
public interface OrderPrivilegeTarget extends PrivilegeTarget {

	/**
	 *  Retrieves the order type. The order type can be one of the
	 *  following default values:
	 *  "M" is for manager order.
	 *  "P" is for processed cross order.
	 *
	 *  @return the order type.
	 */
	String getOrderType();

	/**
	 *  Retrieves the status of the order. The status can be one of the
	 *  following default values.
	 *  NEW, OPEN, FLLPND, PRTFLL, FLL, ALLOC, PREALERT, PRELIM, PREOK,
	 *  PREWARN, CNCLD, PRTCAN, VOID.
	 *
	 *  @return the status of the order.
	 */
	String getStatus();

	/**
	 *  Retrieves the manager of the order.
	 *
	 *  @return the user responsible for managing this order.
	 */
	String getManager();

	/**
	 *  Retrieves the trader of the order.
	 *
	 *  @return the trader assigned to this order.
	 */
	String getTrader();

	/**
	 *  Retrieves the ops team member that is assigned to this order.
	 *
	 *  @return the ops member assigned to this order.
	 */
	String getOpsAssign();
}
