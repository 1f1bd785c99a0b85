/*
 * Registry of privileges for PrivTargetType, with EDIT as its only predefined member. Each
 * instance may name a required privilege, which getRequired returns. The constructor registers
 * every instance by name in a static map that valueOf and values read.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class PrivPrivilege implements Privilege {

    public static final TargetType TARGET = PrivTargetType.INSTANCE;
    /**
     * Raw map declared before EDIT, so it already exists when EDIT's constructor puts EDIT into
     * it.
     */
    private static HashMap values = new HashMap();

    public static final PrivPrivilege EDIT = new PrivPrivilege("EDIT", null);

    private String name;
    private Privilege required;

    public PrivPrivilege(String name, PrivPrivilege required) {
        this.name = name;
        this.required = required;
        values.put(name, this);
    }

    public TargetType getTargetType() {
        return PrivTargetType.INSTANCE;
    }

    public static PrivPrivilege valueOf(String name) {
        PrivPrivilege result = (PrivPrivilege)values.get(name);
        if (result == null) throw new IllegalArgumentException();
        return result;
    }

    /**
     * Order follows HashMap iteration, and a new array is built on each call.
     */
    public static PrivPrivilege[] values() {
        Collection values = PrivPrivilege.values.values();
        return (PrivPrivilege[])values.toArray(new PrivPrivilege[values.size()]);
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
