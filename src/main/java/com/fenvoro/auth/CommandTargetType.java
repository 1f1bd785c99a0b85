/*
 * Singleton resource type that matches commands by class name. A "*" target name matches every
 * target. Commands cannot be matched in SQL.
 */
package com.fenvoro.auth;

import java.util.regex.Pattern;

public final class CommandTargetType extends ResourceBasedTargetType
{
    public static final CommandTargetType INSTANCE = new CommandTargetType();

    private CommandTargetType()
    {
        // singleton
    }

    public Privilege getPrivilege(String name)
    {
        return CommandPrivilege.valueOf(name);
    }

    public boolean matchTargetName(
        String currentUser, String targetNameType, String targetName, 
        PrivilegeTarget target, Privilege privilege, PrivilegeValue value)
        throws AuthException
    {
        // targetName must be non-null. "*" is checked first, so it applies even to targets that
        // are not commands.
        if(targetName.equals("*"))
            return true;

        if(target instanceof CommandPrivilegeTarget)
        {
            CommandPrivilegeTarget commandPrivilegeTarget = (CommandPrivilegeTarget)target;
            // This is an exact, case-sensitive comparison with the class name.
            return targetName.equals(commandPrivilegeTarget.getClassName());
        }
        else
        {
            return false;
        }
    }

    public String getTargetMatchSql(SqlPrivilegeData sqlPrivilegeData)
    {
        throw new UnsupportedOperationException(
            "Commands are not stored in the database.");
    }

    /**
     * Requires at least one dot between word runs. "a.b.Cmd" passes, but "Cmd" fails because the
     * group must occur once or more.
     */
    static public Pattern classNamePattern =
        Pattern.compile("^(\\w+\\.)+\\w+$");

    public boolean isValidTargetName(
        String targetName)
    {
        // "*" is accepted separately because it does not fit the class-name pattern.
        return "*".equals(targetName) ||
            classNamePattern.matcher(targetName).matches();
    }
}
