/*
 * Defines the single EXECUTE privilege for commands. The constructor is private, so no other
 * instance can exist. EXECUTE has neither a required nor an implying privilege.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class CommandPrivilege implements Privilege
{
    public static final TargetType TARGET = CommandTargetType.INSTANCE;

    /**
     * This must come before EXECUTE, whose constructor writes to it.
     */
    private static HashMap values = new HashMap();

    public static final CommandPrivilege EXECUTE = new CommandPrivilege("EXECUTE");

    private String name;

    private CommandPrivilege(String name)
    {
        this.name = name;
        values.put(name, this);
    }

    public TargetType getTargetType()
    {
        return CommandTargetType.INSTANCE;
    }

    public String toString()
    {
        return name;
    }

    public static CommandPrivilege valueOf(String name)
    {
        // An unknown or null name ends in an IllegalArgumentException with no message.
        CommandPrivilege result = (CommandPrivilege)values.get(name);
        if(result == null)
            throw new IllegalArgumentException();
        return result;
    }

    public static CommandPrivilege[] values()
    {
        Collection collection = values.values();
        return (CommandPrivilege[])collection.toArray(new CommandPrivilege[collection.size()]);
    }

    public Privilege getRequired()
    {
        return null;
    }

    public Privilege getImpliedBy()
    {
        return null;
    }
}
