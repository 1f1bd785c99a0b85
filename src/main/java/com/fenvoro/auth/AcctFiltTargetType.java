/*
 * Singleton target type that makes the creating user of an AcctFilt target its owner. getPrivilege
 * resolves names through AcctFiltPrivilege, and getOwner reads the creator from a target.
 * getOwnerColumn and getProtectedTables give the SQL column and the table (TS_FUND_FILTER, alias
 * FF) that the same ownership rule covers.
 */
package com.fenvoro.auth;

/**
 * Fund filters are owned by an individual user. Such items can only be modified
 * by their owner.
 */
public final class AcctFiltTargetType extends OwnerBasedTargetType
{
    public static final AcctFiltTargetType INSTANCE = new AcctFiltTargetType();

    private AcctFiltTargetType()
    {
        // singleton
    }

    public Privilege getPrivilege(String name)
    {
        return AcctFiltPrivilege.valueOf(name);
    }

    public String getOwner(PrivilegeTarget target)
    {
        // Other target kinds are rejected with IllegalArgumentException rather than treated as
        // having no owner.
        if(target instanceof AcctFiltPrivilegeTarget)
        {
            AcctFiltPrivilegeTarget pt = (AcctFiltPrivilegeTarget)target;
            return pt.getCreateUser();
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    public String getOwnerColumn(String tableAlias)
    {
        // For example, alias "FF" yields "FF.CREATE_USER".
        return tableAlias + ".CREATE_USER";
    }

    public Relationship[] getProtectedTables()
    {
        return 
            new Relationship[] 
            { 
                new Relationship("TS_FUND_FILTER", "FF"), 
            };
    }
}
