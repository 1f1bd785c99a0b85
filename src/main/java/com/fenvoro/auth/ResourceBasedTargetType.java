/*
 * Base for target types matched in SQL. Subclasses supply the match condition; the attributes SQL
 * defaults to null.
 */
package com.fenvoro.auth;

public abstract class ResourceBasedTargetType extends TargetType implements ResourceBasedTargetTypeSql {

    public abstract String getTargetMatchSql(SqlPrivilegeData sqlPrivilegeData);

    public String getAttributesSql(SqlPrivilegeData sqlPrivilegeData) {
        return null;
    }

    public boolean isSupportedInAuthClause(Privilege privilege) {
        // Compares by name, so any privilege whose toString is "VIEW" passes.
        return privilege.toString().equals("VIEW");
    }

}
