/*
 * Defines the database-administration privileges as named singletons. Each one registers itself in
 * a static map, so valueOf and values can look them up like enum constants. All of them belong to
 * the DbAdminTargetType operation target, and none declares a required or implying privilege.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class DbAdminPrivilege implements Privilege {

    public static final DbAdminTargetType TARGET = DbAdminTargetType.INSTANCE;
	
    /**
     * Must be declared above the constants because static initializers run in source order. Each
     * constructor call puts into this map, which would still be null if it were declared later.
     */
    private static HashMap values = new HashMap();
    
    public static final DbAdminPrivilege DBUPGRADE = new DbAdminPrivilege("DBUPGRADE", null);
    public static final DbAdminPrivilege CONVERTASOF = new DbAdminPrivilege("CONVERTASOF", null);
    public static final DbAdminPrivilege CONFIGAUDIT = new DbAdminPrivilege("CONFIGAUDIT", null);
    public static final DbAdminPrivilege MANAGEAUTH = new DbAdminPrivilege("MANAGEAUTH", null);
    public static final DbAdminPrivilege DATAMGMT_RECORDER = new DbAdminPrivilege("DATAMGMT_RECORDER", null);
    public static final DbAdminPrivilege DATAMGMT_BUSINESS = new DbAdminPrivilege("DATAMGMT_BUSINESS", null);
    public static final DbAdminPrivilege DATAMGMT_CONF = new DbAdminPrivilege("DATAMGMT_CONF", null);
    public static final DbAdminPrivilege DATAMGMT_ASOF = new DbAdminPrivilege("DATAMGMT_ASOF", null);
    public static final DbAdminPrivilege DBMAINTENANCE = new DbAdminPrivilege("DBMAINTENANCE", null);

    private String name;   
    private DbAdminPrivilege impliedBy;

    
    private DbAdminPrivilege(String name, DbAdminPrivilege impliedBy) {
		this.name = name;
		this.impliedBy = impliedBy;
		values.put(name, this);
	}
	
	public TargetType getTargetType() {
        return DbAdminTargetType.INSTANCE;
	}
	
	public String toString() {
		return name;
	}

	/**
	 * Make the privileges behave as enumerated types.
	 */
	public static DbAdminPrivilege valueOf(String name) {
		DbAdminPrivilege result = (DbAdminPrivilege) values.get(name);
		if (result == null) {
			// An unknown name, including a differently cased one, fails with an unchecked
			// exception rather than returning null.
			throw new IllegalArgumentException();
		}
		return result;
	}
	
	public static DbAdminPrivilege[] values () {
		Collection collection = values.values();
		// The array order follows HashMap iteration, not the order in which the constants are
		// declared.
		return (DbAdminPrivilege[]) collection.toArray(new DbAdminPrivilege[collection.size()]);
	}

	public Privilege getRequired() {
		return null;
	}

	public Privilege getImpliedBy() {
		return impliedBy;
	}
}
