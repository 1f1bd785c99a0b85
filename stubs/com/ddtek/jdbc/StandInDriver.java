/*
 * The common part of the stand-ins for DataDirect's JDBC drivers (SybaseDriver, OracleDriver),
 * which no package registry serves, and for the database servers they reach, which can't be had
 * here. A stand-in for database NAME accepts only jdbc:datadirect:NAME URLs and hands each
 * connection, with the caller's properties, on to the database that the system property
 * com.ddtek.jdbc.NAME.url names, by default an in-memory HSQLDB.
 */
package com.ddtek.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class StandInDriver implements java.sql.Driver {

    private final String database;

    protected StandInDriver(String database) {
        this.database = database;
    }

    /**
     * Called by each stand-in when its class loads.
     */
    protected static void register(java.sql.Driver driver) {
        try {
            DriverManager.registerDriver(driver);
        } catch (SQLException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        return DriverManager.getConnection(System.getProperty("com.ddtek.jdbc." + database + ".url", "jdbc:hsqldb:mem:" + database), info);
    }

    public boolean acceptsURL(String url) {
        return url.startsWith("jdbc:datadirect:" + database);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
