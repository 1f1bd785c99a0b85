/*
 * Keeps a registry of the privileges for the AcctFilt target type. Each construction stores the
 * instance in a static map keyed by name, so valueOf and values see VIEW, EDIT and any later
 * instances. EDIT names VIEW as its required privilege. readResolve maps an instance back to the
 * registered one with the same name.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class AcctFiltPrivilege implements Privilege
{
    public static final TargetType TARGET = AcctFiltTargetType.INSTANCE;

    /**
     * This must be declared above VIEW and EDIT. Static initializers run in text order and the
     * constructor writes to this map, so moving it below them would leave the map null during
     * their construction.
     */
    private static HashMap<String, AcctFiltPrivilege> values = new HashMap<String, AcctFiltPrivilege>();

    public static final AcctFiltPrivilege VIEW = new AcctFiltPrivilege("VIEW", null);
    public static final AcctFiltPrivilege EDIT = new AcctFiltPrivilege("EDIT", VIEW);

    private String name;
    private Privilege required;

    /**
     * The constructor is public, and a second instance with an existing name replaces the earlier
     * entry, so valueOf then returns the newer one.
     */
    public AcctFiltPrivilege(String name, AcctFiltPrivilege required)
    {
        this.name = name;
        this.required = required;
        values.put(name, this);
    }

    public TargetType getTargetType()
    {
        return AcctFiltTargetType.INSTANCE;
    }

    public static AcctFiltPrivilege valueOf(String name)
    {
        // An unregistered name, or null, gets no match here and ends in an
        // IllegalArgumentException with no message.
        AcctFiltPrivilege result = values.get(name);
        if(result == null)
            throw new IllegalArgumentException();
        return result;
    }

    public static AcctFiltPrivilege[] values()
    {
        Collection<AcctFiltPrivilege> collection = values.values();
        // The array follows HashMap iteration order, not declaration order.
        return collection.toArray(new AcctFiltPrivilege[collection.size()]);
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

    private Object readResolve()
    {
        return AcctFiltPrivilege.valueOf(name);
    }
}
