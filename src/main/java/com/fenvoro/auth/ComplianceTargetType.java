/*
 * Singleton operation-based target type that resolves privilege names through CompliancePrivilege.
 */
package com.fenvoro.auth;

public final class ComplianceTargetType extends OperationBasedTargetType
{
    public static final ComplianceTargetType INSTANCE = new ComplianceTargetType();

    private ComplianceTargetType()
    {
        // singleton
    }

    public Privilege getPrivilege(String name)
    {
        return CompliancePrivilege.valueOf(name);
    }
}
