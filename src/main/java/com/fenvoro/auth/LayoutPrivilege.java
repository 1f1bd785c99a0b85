/*
 * Defines layout privileges as named singletons in a static registry with enum-style lookups.
 * DEFINE is the only constant, and it requires nothing. If a layout privilege names a required
 * one, GateKeeper also tests that requirement after granting it. No layout privilege is implied by
 * another.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class LayoutPrivilege implements Privilege {

    public static final TargetType TARGET = LayoutTargetType.INSTANCE;

    /**
     * Must stay above DEFINE, since the constructor registers into it during static
     * initialization.
     */
    private static HashMap values = new HashMap();
    
    public static final LayoutPrivilege DEFINE = new LayoutPrivilege ("DEFINE", null);

    private String name;
    private Privilege required;

    public LayoutPrivilege(String name, LayoutPrivilege required) {
        this.name = name;
        this.required = required;
        values.put(name, this);
    }
    
    public TargetType getTargetType() {
        return LayoutTargetType.INSTANCE;
    }
    
    /**
     * Make the privileges behave as enumerated types.
     */
    public static LayoutPrivilege valueOf(String name) {
        LayoutPrivilege result = (LayoutPrivilege) values.get(name);
        if (result == null) {
            throw new IllegalArgumentException();
        }
        return result;
    }

    public static LayoutPrivilege[] values() {
        Collection collection = values.values();
        // The array order follows HashMap iteration.
        return (LayoutPrivilege[]) collection.toArray(new LayoutPrivilege[collection.size () ]);
    }
    
    public String toString() {
        return name;
    }

    public Privilege getRequired() {
        return required;
    }

    public Privilege getImpliedBy() {
        return null;
    }
}
