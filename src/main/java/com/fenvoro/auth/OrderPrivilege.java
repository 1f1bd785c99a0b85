package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

/**
 * Every privilege here requires VIEW directly, except EDIT_TGT, which requires EDIT. None sets
 * impliedBy. The values map must be declared before the constants, because each constructor
 * registers into it.
 */
public class OrderPrivilege implements Privilege {
	/**
	 *  Use this target type when defining a privilege that applies to all
	 *  the orders owned by a user.
	 */
	public final static TargetType TARGET = OrderTargetType.INSTANCE;
	
	/* Collection of all the order privileges */
	private static HashMap values = new HashMap();
	
	/**
	 *  The privilege to see any order that is managed by your
	 *  managers.
	 */
	public final static OrderPrivilege VIEW = new OrderPrivilege("VIEW", null, null);
	
	/**
	 *  This privilege allows users to change any field on any
	 *  order that is managed by the users.
	 */
	public final static OrderPrivilege EDIT = new OrderPrivilege("EDIT", VIEW, null);
	
	/**
	 *  This privilege allows traders to edit the targets on
	 *  any orders that are assigned to the trader.  This
	 *  includes the targeted quantity, the target amount,
	 *  the estimated commission and the order priority of any
	 *  orders that are assigned to the trader when the trader
	 *  has this privilege.
	 */
	public final static OrderPrivilege EDIT_TGT = new OrderPrivilege("EDIT_TGT", EDIT, null);
	
	/**
	 *  This privilege allows users to split and merge orders.
	 */
	public final static OrderPrivilege SPLMRG = new OrderPrivilege("SPLMRG", VIEW, null);
	
	/**
	 *  This privilege allows a trader or operation to view the list
	 *  of available brokers for any order that is forwarded to the
	 *  trader.
	 */
	public final static OrderPrivilege SND_TRDG = new OrderPrivilege("SND_TRDG", VIEW, null);
	
	/**
	 *  This privilege allows a trader or operations team member to
	 *  enter fills against any orders that they created or that are
	 *  assigned to themself.
	 */
	public final static OrderPrivilege FILL = new OrderPrivilege("FILL", VIEW, null);
	
	/**
	 *  This priviledge allows a trader or operations team member to
	 *  define (and build) a custom auto fill scheme for any order that
	 *  is assigned to them.
	 */
	public final static OrderPrivilege AUTOFILL = new OrderPrivilege("AUTOFILL", VIEW, null);
	
	/**
	 *  This privilege allows a trader or operations team member to
	 *  alter the factors on a fill that determine weightings of
	 *  broker allocations.
	 *
	 *  @see FILL
	 */
	public final static OrderPrivilege CHANGE_FACTOR =
		new OrderPrivilege("CHANGE_FACTOR", VIEW, null);
	
	/**
	 *  This privilege lets you see the "Allocate Now" button on our
	 *  order screens.
	 *
	 *  @see FILL
	 */
	public final static OrderPrivilege ALLOC = new OrderPrivilege("ALLOC", VIEW, null);
	
	/**
	 *  This privilege allows an operations team member to send accounting
	 *  information to external investment accounting sources.
	 *
	 *  @see FILL
	 */
	public final static OrderPrivilege SND_ACCTG =
		new OrderPrivilege("SND_ACCTG", VIEW, null);
	
	/**
	 *  This privilege allows an operations team member to cancel an
	 *  outgoing accounting message.
	 */
	public final static OrderPrivilege CNCL_ACCTG =
		new OrderPrivilege("CNCL_ACCTG", VIEW, null);
	
	/**
	 *  This privilege gives traders and ops the ability to cancel and replace
	 *  any order with a corresponding outflow.
	 */
	public final static OrderPrivilege REPLC_CNCL =
		new OrderPrivilege("REPLC_CNCL", VIEW, null);

	/**
	 *  This privilege lets you see the Prep Post Trade button on the ops screen
	 *  and allows you to prepare and submit post trade files.
	 */
	public final static OrderPrivilege PREP_POSTTRD =
		new OrderPrivilege("PREP_POSTTRD", VIEW, null);
	
	/**
	 *  This privilege lets you see the Send Post Trade button on the ops screen
	 *  and allows you to send post trade files.
	 */
	public final static OrderPrivilege SND_POSTTRD =
		new OrderPrivilege("SND_POSTTRD", VIEW, null);

    /**
     *  This privilege allows you to clone broker allocations. 
     */
    public final static OrderPrivilege CLONE_BKR_ALLOC =
        new OrderPrivilege("CLONE_BKR_ALLOC", VIEW, null);
    
    /**
     *  This privilege allows you to uncancel an order that was mistakenly cancelled. 
     */
    public final static OrderPrivilege UNCANCEL =
        new OrderPrivilege("UNCANCEL", VIEW, null);
	
    /**
	 *  This priviledge allows a trader or operation team member
	 *  to reassign order.
	 *  This should be used for orders that are in the open, partialy filled,
	 *  or preok status.
	 */
	public final static OrderPrivilege OWNRSHP_ASGN =
		new OrderPrivilege("OWNRSHP_ASGN", VIEW, null);
	
	/**
	 *  This privilege allows you to batch revert orders or fills which
	 *  removes them from the system as if they were never created.
	 *  Note: Revert is a different action than cancel.
	 *  Reverting an order will also revert fills, incoming fills will
	 *  also appear in your in box and post trade messages (848 etc.)
	 *  will also be deleted from the system.
	 *
	 *  @see OWNRSHP_ASGN
	 */
	public final static OrderPrivilege REVERT = new OrderPrivilege("REVERT", VIEW, null);
	
	private String name;
	/**
	 * Follows a chain that ends in null. For example, EDIT_TGT leads to EDIT, EDIT leads to VIEW,
	 * and VIEW leads to null.
	 */
	private OrderPrivilege required;
	/**
	 * Null for every privilege defined in this class.
	 */
	private OrderPrivilege impliedBy;
	
	/**
	 *  Creates an order privilege.
	 *
	 *  @param name the name of the order privilege.
	 *  @param required the order privilege that is required to grant
	 *         this one.
	 *  @param impliedBy the order privilege that implies this one.
	 */
	public OrderPrivilege(String name, OrderPrivilege required,
			OrderPrivilege impliedBy) {
		this.name = name;
		this.required = required;
		this.impliedBy = impliedBy;
		// Registration happens in the public constructor, so any privilege built later also
		// becomes visible to valueOf and values. A repeated name replaces the earlier entry.
		values.put(name, this);
	}
	
	/**
	 *  Retrieves the target type of the order privilege which is
	 *  OrderTargetType.
	 *
	 *  @return The order target type
	 */
	public TargetType getTargetType() {
		// All order privileges share the one OrderTargetType singleton.
		return OrderTargetType.INSTANCE;
	}
	
	/**
	 *  Retrieves the name of the order privilege.  For example,
	 *  the name of the VIEW privilege is VIEW.
	 *
	 *  @return the name of the order privilege.
	 */
	public String toString() {
		return name;
	}
	
	/**
	 *  Retrieves an order privilege with the given name.  An
	 *  IllegalArgumentException is thrown when no privilege is
	 *  defined with the given name.
	 *
	 *  @param name the name of the order privilege.
	 *  @return the order privilege with the given name.
	 */
	public static OrderPrivilege valueOf(String name) {
		// Lookup is by exact, case-sensitive name. A null or unknown name finds nothing and ends
		// in IllegalArgumentException.
		OrderPrivilege result = (OrderPrivilege)values.get(name);
		if (result == null)
			throw new IllegalArgumentException();
		return result;
	}
	
	/**
	 *  Retrieves an array of all the currently defined order
	 *  privileges.
	 *
	 *  @return the array of all the currently defined order
	 *          privileges.
	 */
	public static OrderPrivilege[] values() {
		// The array follows HashMap iteration order, not declaration order, and is a new array on
		// each call.
		Collection collection = values.values();
		return (OrderPrivilege[])collection.toArray(
				new OrderPrivilege[collection.size()]);
	}
	
	/**
	 *  Retrieves the order privilege that is required to grant target of
	 *  type ORDER this privilege.
	 */
	public Privilege getRequired() {
		// Null only for VIEW among the constants defined here.
		return required;
	}
	
	/**
	 *  Retrieves the order privilege that implies this privilege.
	 */
	public Privilege getImpliedBy() {
		// Always null for the constants defined here.
		return impliedBy;
	}
}
