/*
 * Immutable description of a table that a target type protects: its name and alias, an optional
 * link to a primary table through primary and foreign key columns, and a default privilege name.
 * Public constructors set omitted parts to null and the default privilege to VIEW. A relationship
 * with no primary table counts as a primary table itself.
 */
package com.fenvoro.auth;

public class Relationship {

    private static final String DEFAULT_PRIVILEGE = "VIEW";

    private final String tableName;
    private final String tableAlias;
    private final String primaryTable;
    private final String primaryKey;
    private final String foreignKey;
    private final String defaultPrivilege;

    public Relationship(String tableName, String tableAlias) {
        this(tableName, tableAlias, null, null, null, DEFAULT_PRIVILEGE);
    }

    public Relationship(String tableName, String tableAlias, String defaultPrivilege) {
        this(tableName, tableAlias, null, null, null, defaultPrivilege);
    }

    public Relationship(String tableName, String tableAlias, String primaryTable, String primaryKey,
            String foreignKey) {
        this(tableName, tableAlias, primaryTable, primaryKey, foreignKey, DEFAULT_PRIVILEGE);
    }

    /**
     * Private, so from outside no instance can have both a join to a primary table and a default
     * privilege other than VIEW.
     */
    private Relationship(String tableName, String tableAlias, String primaryTable, String primaryKey,
            String foreignKey, String defaultPrivilege) {
        this.tableName = tableName;
        this.tableAlias = tableAlias;
        this.primaryTable = primaryTable;
        this.primaryKey = primaryKey;
        this.foreignKey = foreignKey;
        this.defaultPrivilege = defaultPrivilege;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getPrimaryTable() {
        return primaryTable;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getForeignKey() {
        return foreignKey;
    }

    /**
     * True for instances built with the two- or three-argument constructors, or with a null
     * primaryTable.
     */
    public boolean isPrimaryTable() {
        return primaryTable == null;
    }

    public String getDefaultPrivilege() {
        return defaultPrivilege;
    }

}
