/*
 * SQL-side operations of a resource-based target type: its code, match and attribute fragments,
 * and auth clause support.
 */
package com.fenvoro.auth;

public interface ResourceBasedTargetTypeSql {

    String getCode();

    String getTargetMatchSql(SqlPrivilegeData sqlPrivilegeData);

    String getAttributesSql(SqlPrivilegeData sqlPrivilegeData);

    boolean isSupportedInAuthClause(Privilege privilege);

    boolean isAuthorizationRequired();

}
