/*
 * Stand-in for DataDirect's Sybase JDBC driver, which no package registry serves, and for the Sybase
 * server it reaches, which can't be had here. It accepts only jdbc:datadirect:sybase URLs and hands
 * each connection, with the caller's properties, on to the database that the system property
 * com.ddtek.jdbc.sybase.url names, by default an in-memory HSQLDB.
 */
package com.ddtek.jdbc.sybase;

import com.ddtek.jdbc.StandInDriver;

public class SybaseDriver extends StandInDriver {

    static {
        register(new SybaseDriver());
    }

    public SybaseDriver() {
        super("sybase");
    }
}
