/*
 * Defines the eleven compliance operation privileges. The constructor is private, so these are the
 * only instances, each registered by name for valueOf and values. Every constant passes null as
 * its implying privilege, and none has a required privilege.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class CompliancePrivilege implements Privilege
{
    public static final TargetType TARGET = ComplianceTargetType.INSTANCE;

    /**
     * This must precede the constants because the constructor fills it.
     */
    private static HashMap values = new HashMap();

    public static final CompliancePrivilege PRETRD = 
        new CompliancePrivilege("PRETRD", null);
    public static final CompliancePrivilege POSTTRD = 
        new CompliancePrivilege("POSTTRD", null);
    public static final CompliancePrivilege INTRD =
        new CompliancePrivilege("INTRD", null);
    public static final CompliancePrivilege PLACEMENT =
        new CompliancePrivilege("PLACEMENT", null);
    public static final CompliancePrivilege PORTFOLIO = 
        new CompliancePrivilege("PORTFOLIO", null);
    public static final CompliancePrivilege ACCT_STATUS =
        new CompliancePrivilege("ACCT_STATUS", null);
    public static final CompliancePrivilege AUTH_SELF =
        new CompliancePrivilege("AUTH_SELF", null);
    public static final CompliancePrivilege AUTH_OTHERS = 
        new CompliancePrivilege("AUTH_OTHERS", null);
    public static final CompliancePrivilege ALERT_VIEW =
        new CompliancePrivilege("ALERT_VIEW", null);
    public static final CompliancePrivilege WARN_VIEW = 
        new CompliancePrivilege("WARN_VIEW", null);
    public static final CompliancePrivilege DATA_VIEW = 
        new CompliancePrivilege("DATA_VIEW", null);

    /**
     * The name and the implying privilege are final and set once in the constructor.
     */
    private final String name;
    private final CompliancePrivilege impliedBy;

    private CompliancePrivilege(
        final String name, final CompliancePrivilege impliedBy)
    {
        this.name = name;
        this.impliedBy = impliedBy;
        values.put(name, this);
    }

    public TargetType getTargetType()
    {
        return ComplianceTargetType.INSTANCE;
    }

    public String toString()
    {
        return name;
    }

    public static CompliancePrivilege valueOf(final String name)
    {
        // A name outside the eleven registered ones throws an IllegalArgumentException with no
        // message.
        final CompliancePrivilege result = (CompliancePrivilege)values.get(name);
        if(result == null)
            throw new IllegalArgumentException();
        return result;
    }

    public static CompliancePrivilege[] values()
    {
        final Collection collection = values.values();
        // The order follows HashMap iteration, not the order in which the constants are declared.
        return (CompliancePrivilege[])collection.toArray(
            new CompliancePrivilege[collection.size()]);
    }

    public Privilege getRequired()
    {
        return null;
    }

    /**
     * Returns null for every predefined constant, since each was built with a null implying
     * privilege.
     */
    public Privilege getImpliedBy()
    {
        return impliedBy;
    }
}
