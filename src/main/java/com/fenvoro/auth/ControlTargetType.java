package com.fenvoro.auth;

/**
 * Manages data access control for form components. 
 *
 * The target name of a control authorization privilege is formatted in a
 * particular manner:
 *
 * <pre>
 * FormName/ControlName
 * </pre>
 *
 * "ControlName" can be specified as an asterisk, which means "all". So,
 * "SecurityMonitor/*" means control access to all controls in the
 * SecurityMonitor form.
 */
public class ControlTargetType extends TargetType
{
    public static final ControlTargetType INSTANCE = new ControlTargetType();

    public Privilege getPrivilege(String name)
    {
        return ControlPrivilege.valueOf(name);
    }

    /**
     * A target name without a slash never matches.
     */
    public boolean matchTargetName(
        String currentUser, String targetNameType, String targetName, 
        PrivilegeTarget target, Privilege privilege, PrivilegeValue value)
        throws AuthException
    {
        if(targetName == null)
        {
            return false;
        }
        
        if(target instanceof ControlPrivilegeTarget)
        {
            // Splits at the first slash, so "Orders/Grid/A" gives form "Orders" and control
            // "Grid/A".
            int slash = targetName.indexOf('/');
            if(slash == -1)
                return false;

            String form = targetName.substring(0, slash);
            String control = targetName.substring(slash + 1);
            ControlPrivilegeTarget controlTarget = (ControlPrivilegeTarget)target;

            // The form must match exactly, and a control of "*" matches every control in that
            // form.
            return form.equals(controlTarget.getFormName()) &&
                (control.equals("*") || control.equals(controlTarget.getControlName()));
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Only checks for a slash, so either the form part or the control part may be empty.
     */
    public boolean isValidTargetName(
        String targetName)
    {
        return targetName != null && targetName.contains("/");
    }
}
