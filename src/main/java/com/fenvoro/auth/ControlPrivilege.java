/*
 * Registry of control privileges. VIEW is required by EDIT, CREATE and DELETE. Each construction
 * is stored by name for valueOf and values.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class ControlPrivilege implements Privilege
{
    public static final TargetType TARGET = ControlTargetType.INSTANCE;

    /**
     * This is declared first so that it exists when the constant constructors write to it.
     */
    private static HashMap values = new HashMap();

    public static final ControlPrivilege VIEW = new ControlPrivilege("VIEW", null);
    /**
     * These three list VIEW as required, so VIEW must be built before them.
     */
    public static final ControlPrivilege EDIT = new ControlPrivilege("EDIT", VIEW);
    public static final ControlPrivilege CREATE = new ControlPrivilege("CREATE", VIEW);
    public static final ControlPrivilege DELETE = new ControlPrivilege("DELETE", VIEW);

    private String name;
    private ControlPrivilege required;

    /**
     * The constructor is public, so a new instance with an existing name replaces the registered
     * one.
     */
    public ControlPrivilege(String name, ControlPrivilege required)
    {
        this.name = name;
        this.required = required;
        values.put(name, this);
    }

    public TargetType getTargetType()
    {
        return ControlTargetType.INSTANCE;
    }

    public String toString()
    {
        return name;
    }

    public static ControlPrivilege valueOf(String name)
    {
        ControlPrivilege result = (ControlPrivilege)values.get(name);
        // An unknown or null name throws an IllegalArgumentException with no message.
        if(result == null)
            throw new IllegalArgumentException();
        return result;
    }

    public static ControlPrivilege[] values()
    {
        Collection collection = values.values();
        return (ControlPrivilege[])collection.toArray(new ControlPrivilege[collection.size()]);
    }

    public Privilege getRequired()
    {
        return required;
    }

    public Privilege getImpliedBy()
    {
        return null;
    }
}
