/*
 * Registry of five CplTest privileges, each stored by name for valueOf and values. All five pass
 * null as their implying privilege, and none has a required privilege.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class CplTestPrivilege implements Privilege
{
    /**
     * Typed as CplTestTargetType rather than the base TargetType used by the sibling privilege
     * classes.
     */
    public static final CplTestTargetType TARGET = CplTestTargetType.INSTANCE;

    /**
     * This must precede the constants, whose constructors write to it.
     */
    private static HashMap values = new HashMap();

    public static final CplTestPrivilege VIEW = new CplTestPrivilege("VIEW", null);
    public static final CplTestPrivilege CREATE = new CplTestPrivilege("CREATE", null);
    public static final CplTestPrivilege EDIT = new CplTestPrivilege("EDIT", null);
    public static final CplTestPrivilege DELETE = new CplTestPrivilege("DELETE", null);
    public static final CplTestPrivilege PRIV_ACCT_EDIT = new CplTestPrivilege("PRIV_ACCT_EDIT", null);

    private String name;
    private CplTestPrivilege impliedBy;

    /**
     * The constructor is public, so a duplicate name replaces the existing registry entry.
     */
    public CplTestPrivilege(String name, CplTestPrivilege impliedBy)
    {
        this.name = name;
        this.impliedBy = impliedBy;
        values.put(name, this);
    }

    public TargetType getTargetType()
    {
        return CplTestTargetType.INSTANCE;
    }

    public static CplTestPrivilege valueOf(String name)
    {
        CplTestPrivilege result = (CplTestPrivilege)values.get(name);
        // An unknown or null name throws an IllegalArgumentException with no message.
        if(result == null)
            throw new IllegalArgumentException();
        return result;
    }

    public static CplTestPrivilege[] values()
    {
        Collection collection = values.values();
        // The array order follows HashMap iteration.
        return (CplTestPrivilege[])collection.toArray(new CplTestPrivilege[collection.size()]);
    }

    public String toString()
    {
        return name;
    }

    public Privilege getRequired()
    {
        return null;
    }

    public Privilege getImpliedBy()
    {
        return impliedBy;
    }
}
