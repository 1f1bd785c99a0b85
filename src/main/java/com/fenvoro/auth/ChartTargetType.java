/*
 * Singleton owner-based type for charts that takes the owner from a target's user code and maps it
 * to the USER_CD column.
 */
package com.fenvoro.auth;

/**
 * Control charts are owned by an individual user. Such items can only be modified by their owner.
 */
public final class ChartTargetType extends OwnerBasedTargetType
{
    public static final ChartTargetType INSTANCE = new ChartTargetType();

    private ChartTargetType()
    {
        // singleton
    }

    public Privilege getPrivilege(String name)
    {
        return ChartPrivilege.valueOf(name);
    }

    public Relationship[] getProtectedTables()
    {
        // Unlike the AcctFilt table, this relationship also carries the DEFINE privilege name.
        return 
            new Relationship[] 
            { 
                new Relationship("TS_CHART", "CH", ChartPrivilege.DEFINE.toString())
            };
    }

    public String getOwner(PrivilegeTarget target)
    {
        if(target instanceof ChartPrivilegeTarget)
        {
            ChartPrivilegeTarget pt = (ChartPrivilegeTarget)target;
            return pt.getUserCd();
        }
        else
        {
            // Other target kinds are rejected instead of being treated as unowned.
            throw new IllegalArgumentException();
        }
    }

    public String getOwnerColumn(String tableAlias)
    {
        return tableAlias + ".USER_CD";
    }

    public boolean isSupportedInAuthClause(final Privilege privilege) 
    {
        // This is an identity comparison. It works because ChartPrivilege names resolve to
        // registered instances, so only DEFINE is accepted.
        return ChartPrivilege.DEFINE == privilege;
    }
}
