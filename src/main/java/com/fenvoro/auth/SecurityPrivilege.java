/*
 * Trade privileges on securities, INIT_TRADE and EXEC_TRADE, registered by name in a static map
 * that valueOf and values read. SecurityTargetType compares these constants by identity.
 * readResolve replaces each deserialized copy with the registered instance of the same name, so
 * those comparisons still hold after serialization.
 */
package com.fenvoro.auth;

import java.io.ObjectStreamException;
import java.util.Collection;
import java.util.HashMap;

public class SecurityPrivilege implements Privilege {

    public static final TargetType TARGET = SecurityTargetType.INSTANCE;
    private static HashMap<String, SecurityPrivilege> values = new HashMap<String, SecurityPrivilege>();

    public static final SecurityPrivilege INIT_TRADE = new SecurityPrivilege("INIT_TRADE", null);
    public static final SecurityPrivilege EXEC_TRADE = new SecurityPrivilege("EXEC_TRADE", null);

    private String name;
    private SecurityPrivilege required;

    public SecurityPrivilege(String name, SecurityPrivilege required) {
        this.name = name;
        this.required = required;
        values.put(name, this);
    }

    public TargetType getTargetType() {
        return SecurityTargetType.INSTANCE;
    }

    public String toString() {
        return name;
    }

    public static SecurityPrivilege valueOf(String name) {
        SecurityPrivilege result = values.get(name);
        if (result == null) throw new IllegalArgumentException();
        return result;
    }

    public static SecurityPrivilege[] values() {
        Collection values = SecurityPrivilege.values.values();
        return (SecurityPrivilege[])values.toArray(new SecurityPrivilege[values.size()]);
    }

    public Privilege getRequired() {
        return required;
    }

    public Privilege getImpliedBy() {
        return null;
    }

    /**
     * A name missing from this JVM's registry throws IllegalArgumentException here, not an
     * ObjectStreamException.
     */
    private Object readResolve() throws ObjectStreamException {
        return valueOf(name);
    }

}
