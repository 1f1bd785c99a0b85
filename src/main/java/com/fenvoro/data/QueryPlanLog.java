/*
 * Keeps a static reference to the most recently constructed instance; isQueryPlan always returns
 * false and logQueryPlan does nothing, so no result set is treated or logged as a query plan.
 */
package com.fenvoro.data;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;

public class QueryPlanLog {
    private static QueryPlanLog instance;

    public static QueryPlanLog getInstance() {
        return instance;
    }

    public QueryPlanLog() {
        instance = this;
    }

    public boolean isQueryPlan(int columnCount, ResultSetMetaData rsmd) {
        return false;
    }
    public void logQueryPlan(Connection connection, ResultSet queryPlanResultSet, SQLWarning sqlWarning, String query) {

    }
}
