/*
 * Defines the fund privileges as named singletons registered in a static map, giving enum-style
 * valueOf and values lookups. A privilege may name a required one: EDIT and most others need VIEW,
 * and PUBLISH needs EDIT. When GateKeeper grants PUBLISH it also checks EDIT and, through it,
 * VIEW. No fund privilege is implied by another.
 */
package com.fenvoro.auth;

import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.HashMap;

public class FundPrivilege implements Privilege {
	public static final TargetType TARGET = FundTargetType.INSTANCE;
	/**
	 * Declared before the constants, since the constructor writes to it during static
	 * initialization.
	 */
	private static HashMap<String,FundPrivilege> values = new HashMap<String,FundPrivilege> ();
	
	public static final FundPrivilege VIEW = new FundPrivilege ("VIEW", null);
	public static final FundPrivilege EDIT = new FundPrivilege ("EDIT", FundPrivilege.VIEW);
	public static final FundPrivilege ROLL = new FundPrivilege ("ROLL", FundPrivilege.VIEW);
    public static final FundPrivilege SHARE = new FundPrivilege("SHARE", FundPrivilege.VIEW);
    public static final FundPrivilege TRADE = new FundPrivilege ("TRADE", FundPrivilege.VIEW);
    public static final FundPrivilege OWNRSHP_ASGN = new FundPrivilege ("OWNRSHP_ASGN", FundPrivilege.VIEW);
    public static final FundPrivilege FULFILL = new FundPrivilege ("FULFILL", FundPrivilege.VIEW);
    public static final FundPrivilege PUBLISH = new FundPrivilege ("PUBLISH", FundPrivilege.EDIT);

	private String name;
    private FundPrivilege required;
    
	/**
	 * Public, so callers can add privileges. Reusing a name overwrites the map entry, so valueOf
	 * then returns the newer object.
	 */
	public FundPrivilege (String name, FundPrivilege required) {
		this.name = name;
		this.required = required;
		values.put (name, this);
	}
	
	public TargetType getTargetType () {
		return FundTargetType.INSTANCE;
	}
	
	public String toString () {
		return name;
	}

	/**
	 * Make the privileges behave as enumerated types.
	 */
	public static FundPrivilege valueOf (String name) {
		FundPrivilege result = values.get (name);
		if (result == null)
			throw new IllegalArgumentException ();
		return result;
	}
	
	public static FundPrivilege[] values () {
		Collection collection = values.values ();
		return (FundPrivilege[]) collection.toArray (new FundPrivilege[collection.size ()]);
	}

	public Privilege getRequired() {
		return required;
	}

	public Privilege getImpliedBy() {
		return null;
	}
	
	/**
	 * When an instance is deserialized, this swaps it for the registered instance with the same
	 * name, so identity comparisons still hold. A name that is not registered throws.
	 */
	private Object readResolve() throws ObjectStreamException {
		return valueOf (name);
	}
}
