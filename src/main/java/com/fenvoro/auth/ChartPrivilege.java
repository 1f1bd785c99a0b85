/*
 * Registry of Chart privileges. DEFINE, with no required privilege, is the only predefined one.
 * Each construction stores the instance in a static map that valueOf and values read. readResolve
 * maps an instance back to the registered one with the same name.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class ChartPrivilege implements Privilege
{
    public static final TargetType TARGET = ChartTargetType.INSTANCE;

    /**
     * This must be declared before DEFINE because the constructor writes to it during static
     * initialization.
     */
    private static HashMap values = new HashMap();

    public static final ChartPrivilege DEFINE = new ChartPrivilege("DEFINE", null);

    private String name;
    private Privilege required;

    public ChartPrivilege(String name, ChartPrivilege required)
    {
        this.name = name;
        this.required = required;
        values.put(name, this);
    }

    public TargetType getTargetType()
    {
        return ChartTargetType.INSTANCE;
    }

    public static ChartPrivilege valueOf(String name)
    {
        // An unknown or null name fails with an IllegalArgumentException that has no message.
        ChartPrivilege result = (ChartPrivilege)values.get(name);
        if(result == null)
            throw new IllegalArgumentException();
        return result;
    }

    public static ChartPrivilege[] values()
    {
        Collection collection = values.values();
        // Iteration order comes from the HashMap.
        return (ChartPrivilege[])collection.toArray(new ChartPrivilege[collection.size()]);
    }

    public String toString()
    {
        return name;
    }

    public Privilege getRequired()
    {
        return required;
    }

    public Privilege getImpliedBy()
    {
        return null;
    }

    /**
     * Returns the registered instance, so identity checks such as the one in ChartTargetType keep
     * holding.
     */
    private Object readResolve()
    {
        return ChartPrivilege.valueOf(name);
    }
}
