/*
 * Carries the table alias that CplTestTargetType puts before the category column in its SQL match
 * "TARGET_NAME IN ('ALL', alias.category)".
 */
package com.fenvoro.auth;

public class CplTestSqlPrivilegeData implements SqlPrivilegeData
{
    private final String tableAlias;

    public CplTestSqlPrivilegeData(final String tableAlias)
    {
        this.tableAlias = tableAlias;
    }

    public String getTableAlias()
    {
        return tableAlias;
    }
}
