/*
 * Registry of data privileges. VIEW is required by EDIT, CREATE and DELETE. Each construction is
 * stored by name for valueOf and values. None of them has an implying privilege.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class DataPrivilege implements Privilege
{
    public static final TargetType TARGET = DataTargetType.INSTANCE;

    /**
     * This is declared first because the constant constructors below write to it.
     */
    private static HashMap values = new HashMap();

    public static final DataPrivilege VIEW = new DataPrivilege("VIEW", null);
    public static final DataPrivilege EDIT = new DataPrivilege("EDIT", VIEW);
    public static final DataPrivilege CREATE = new DataPrivilege("CREATE", VIEW);
    public static final DataPrivilege DELETE = new DataPrivilege("DELETE", VIEW);

    private String name;
    private DataPrivilege required;

    /**
     * The constructor is public, and an instance with an existing name overwrites the registry
     * entry.
     */
    public DataPrivilege(String name, DataPrivilege required)
    {
        this.name = name;
        this.required = required;
        values.put(name, this);
    }

    public TargetType getTargetType()
    {
        return DataTargetType.INSTANCE;
    }

    public String toString()
    {
        return name;
    }

    public static DataPrivilege valueOf(String name)
    {
        DataPrivilege result = (DataPrivilege)values.get(name);
        // An unknown or null name throws an IllegalArgumentException with no message.
        if(result == null)
            throw new IllegalArgumentException();
        return result;
    }

    public static DataPrivilege[] values()
    {
        Collection collection = values.values();
        // The order is HashMap iteration order.
        return (DataPrivilege[])collection.toArray(new DataPrivilege[collection.size()]);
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
