/*
 * Defines the group privileges as named singletons registered in a static map, giving enum-style
 * valueOf and values lookups. JOIN_LEAVE is the only one, and it has neither a required nor an
 * implying privilege.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class GroupPrivilege implements Privilege {
	
    public static final TargetType TARGET = GroupTargetType.INSTANCE;

    /**
     * Declared before JOIN_LEAVE because the constructor writes to it during static
     * initialization.
     */
    private static HashMap values = new HashMap();

    public static final GroupPrivilege JOIN_LEAVE = new GroupPrivilege("JOIN_LEAVE");
    
    private String name;

    private GroupPrivilege(String name) {
        this.name = name;
        values.put(name, this);
    }

    public TargetType getTargetType() {
        return GroupTargetType.INSTANCE;
    }

    public String toString() {
        return name;
    }

    /**
     * Make the privileges behave as enumerated types.
     */
    public static GroupPrivilege valueOf(String name) {
        GroupPrivilege result = (GroupPrivilege) values.get(name);
        if (result == null) {
            // An unknown name throws instead of returning null.
            throw new IllegalArgumentException();
        }
        return result;
    }

    public static GroupPrivilege[] values () {
        Collection collection = values.values();
        return (GroupPrivilege[]) collection.toArray(new GroupPrivilege[collection.size()]);
    }

    public Privilege getRequired() {
        return null;
    }

    public Privilege getImpliedBy() {
        return null;
    }
}
