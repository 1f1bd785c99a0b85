/*
 * Stand-in for DataDirect's Oracle JDBC driver, which no package registry serves, and for the Oracle
 * server it reaches, which can't be had here. It accepts only jdbc:datadirect:oracle URLs and hands
 * each connection, with the caller's properties, on to the database that the system property
 * com.ddtek.jdbc.oracle.url names, by default an in-memory HSQLDB.
 */
package com.ddtek.jdbc.oracle;

import com.ddtek.jdbc.StandInDriver;

public class OracleDriver extends StandInDriver {

    static {
        register(new OracleDriver());
    }

    public OracleDriver() {
        super("oracle");
    }
}
