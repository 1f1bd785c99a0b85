/*
 * Describes the columns of a RequestData: subclasses give the count, the names and the type codes,
 * and the byte constants here are the codes BinaryDataHandler writes for each column.
 * CLASS_TO_TYPE maps Java classes to those codes. findColunn turns a name into a 1-based index,
 * matching with or without case according to the constructor flag.
 */
package com.fenvoro.services.conduit;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class RequestMetaData {
    /**
     * Column type codes, written as one byte each in the encoded header; other values are encoded
     * as null.
     */
    public static final byte   STRING      = 1;
    public static final byte   DOUBLE      = 2;
    public static final byte   INT64       = 3;
    public static final byte   INT32       = 4;
    public static final byte   INT16       = 5;
    public static final byte   TIMESTAMP   = 6;
    public static final byte   BOOLEAN     = 7;

    /**
     * Keys are classes and values are boxed type codes. All date and time classes map to TIMESTAMP
     * and BigDecimal maps to DOUBLE. Only the primitive numeric and boolean classes are keys, so
     * boxed types such as Integer have no entry.
     */
    public static final Map<Class, Integer> CLASS_TO_TYPE = new HashMap<>();

    static {
        CLASS_TO_TYPE.put(String.class, Integer.valueOf(RequestMetaData.STRING));

        CLASS_TO_TYPE.put(Date.class, Integer.valueOf(RequestMetaData.TIMESTAMP));
        CLASS_TO_TYPE.put(Timestamp.class, Integer.valueOf(RequestMetaData.TIMESTAMP));
        CLASS_TO_TYPE.put(java.util.Date.class, Integer.valueOf(RequestMetaData.TIMESTAMP));
        CLASS_TO_TYPE.put(Calendar.class, Integer.valueOf(RequestMetaData.TIMESTAMP));
        CLASS_TO_TYPE.put(Instant.class, Integer.valueOf(RequestMetaData.TIMESTAMP));
        CLASS_TO_TYPE.put(LocalDateTime.class, Integer.valueOf(RequestMetaData.TIMESTAMP));
        CLASS_TO_TYPE.put(LocalDate.class, Integer.valueOf(RequestMetaData.TIMESTAMP));

        CLASS_TO_TYPE.put(short.class, Integer.valueOf(RequestMetaData.INT16));
        CLASS_TO_TYPE.put(int.class, Integer.valueOf(RequestMetaData.INT32));
        CLASS_TO_TYPE.put(long.class, Integer.valueOf(RequestMetaData.INT64));

        CLASS_TO_TYPE.put(double.class, Integer.valueOf(RequestMetaData.DOUBLE));
        CLASS_TO_TYPE.put(BigDecimal.class, Integer.valueOf(RequestMetaData.DOUBLE));

        CLASS_TO_TYPE.put(boolean.class, Integer.valueOf(RequestMetaData.BOOLEAN));
    }

    /**
     * Names match without regard to case unless the subclass passes true.
     */
    private boolean caseSensitive = false;

    protected RequestMetaData() {}

    protected RequestMetaData(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
    public abstract int getColumnCount() throws SQLException;
    public abstract String getColumnName(int columnIndex) throws SQLException;
    public abstract int getColumnType(int columnIndex) throws SQLException;
    public int findColunn(String columnName) throws SQLException {
        // Linear scan in which the first match wins when names repeat. The result is 1-based, a
        // null columnName throws NullPointerException, and a missing name throws SQLException.
        for (int columnCount = getColumnCount(), i = 0; i < columnCount; i++) {
            String name = getColumnName(i + 1);
            if (caseSensitive ?
                    columnName.equals(name) :
                    columnName.equalsIgnoreCase(name))
                return i + 1;
        }
        throw new SQLException("column " + columnName + " could not be found");
    }
}
