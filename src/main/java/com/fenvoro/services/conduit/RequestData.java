/*
 * Row cursor shaped like a JDBC ResultSet: next moves to the following row, the getters take
 * 1-based column indexes, and wasNull tells whether the value read last was SQL NULL. The cursor
 * is AutoCloseable, with close narrowed to throw SQLException.
 */
package com.fenvoro.services.conduit;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

public interface RequestData extends AutoCloseable {
    boolean next() throws SQLException;
    void close() throws SQLException;
    boolean wasNull() throws SQLException;
    String getString(int columnIndex) throws SQLException;
    boolean getBoolean(int columnIndex) throws SQLException;
    byte getByte(int columnIndex) throws SQLException  ;
    short getShort(int columnIndex) throws SQLException  ;
    int getInt(int columnIndex) throws SQLException  ;
    long getLong(int columnIndex) throws SQLException  ;
    float getFloat(int columnIndex) throws SQLException  ;
    double getDouble(int columnIndex) throws SQLException  ;
    Date getDate(int columnIndex) throws SQLException;
    Timestamp getTimestamp(int columnIndex) throws SQLException;
    Clob getClob(int columnIndex) throws SQLException;
    Object getObject(int columnIndex) throws SQLException;
    RequestMetaData getMetaData() throws SQLException;

    /**
     * Returns the column's double value as a BigDecimal.
     *
     * @param columnIndex 1-based column index
     * @return BigDecimal value, or null if the value was SQL NULL
     * @throws SQLException
     */
    public default BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        // Goes through Double.toString, so 0.1 becomes BigDecimal 0.1 rather than the exact binary
        // expansion; DECIMAL128 rounds to 34 digits, and NaN or infinity makes the BigDecimal
        // constructor throw NumberFormatException.
        double value = getDouble(columnIndex);
        // getDouble returns 0 for SQL NULL, so wasNull is checked only when the value is 0.
        if (value == 0 && wasNull()) return null;
        return new BigDecimal(Double.toString(value), MathContext.DECIMAL128);
    }

}
