/*
 * Adapts a driver CallableStatement so stored-procedure calls run inside the Dx wrapper layer. The
 * same driver object is passed up to DxPreparedStatement and DxStatement and is also kept here as
 * dbCallStmt. As a result, the index setters inherited from the parent and the named setters,
 * out-parameter registrations and getters declared here all act on one statement. Only execute
 * changes behaviour: it runs the call, then publishes through the owning DxConnection.
 * executeUpdate reaches it by dynamic dispatch, while the inherited executeQuery goes straight to
 * the driver. Out parameters follow the usual JDBC order: register, set inputs, execute, then
 * read.
 */
package com.fenvoro.data;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps a CallableStatement. A call has no SQL text to test and is not a select, so every
 * execution hands the statement to the connection for event publishing.
 */
public class DxCallableStatement extends DxPreparedStatement implements CallableStatement {

    /**
     * The same object the parent holds as dbPrepStmt, typed as CallableStatement so the
     * named-parameter and out-parameter methods can reach it without a cast.
     */
    protected CallableStatement dbCallStmt;

    /**
     * Passes null as the SQL text; the parent's execute, the only shown reader of that field, is
     * overridden below, so no select test is made for calls.
     */
    public DxCallableStatement(DxConnection dxConnection, CallableStatement dbCallStmt) {
        super(dxConnection, dbCallStmt, null);
        this.dbCallStmt = dbCallStmt;
    }

    /**
     * Always returns false; callers then read the published update count. executeUpdate comes
     * here too.
     */
    public boolean execute() throws SQLException {
        // The driver runs the call first; if it throws, nothing is published and updateCount keeps
        // its earlier value.
        boolean isRow = dbCallStmt.execute();
        // publishResults gets the statement only after execution, together with the driver's own
        // row flag, and whatever it returns becomes updateCount, which the inherited executeUpdate
        // hands back.
        updateCount = dxConnection.publishResults(dbCallStmt, isRow);
        // Even when isRow is true the caller is told no result set is pending, so code that
        // branches on this flag takes the update-count path.
        return false;
    }

/**
 * Reads an out parameter after execute has run; JDBC requires the parameter to be registered with
 * registerOutParameter before execution, and index getters count from 1.
 */
public boolean getBoolean(int parameterIndex) throws SQLException {
        return dbCallStmt.getBoolean(parameterIndex);
    }

    /**
     * Name-based getters address the procedure parameter by its declared name instead of its
     * position; every getter below, by index or by name, passes the driver's value back untouched.
     */
    public boolean getBoolean(String parameterName) throws SQLException {
        return dbCallStmt.getBoolean(parameterName);
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return dbCallStmt.getByte(parameterIndex);
    }

    public byte getByte(String parameterName) throws SQLException {
        return dbCallStmt.getByte(parameterName);
    }

    public short getShort(int parameterIndex) throws SQLException {
        return dbCallStmt.getShort(parameterIndex);
    }

    public short getShort(String parameterName) throws SQLException {
        return dbCallStmt.getShort(parameterName);
    }

    /**
     * Primitive getters return 0 or false for an SQL NULL, so wasNull must be checked right after
     * the read to tell a real zero from a missing value.
     */
    public int getInt(int parameterIndex) throws SQLException {
        return dbCallStmt.getInt(parameterIndex);
    }

    public int getInt(String parameterName) throws SQLException {
        return dbCallStmt.getInt(parameterName);
    }

    public long getLong(int parameterIndex) throws SQLException {
        return dbCallStmt.getLong(parameterIndex);
    }

    public long getLong(String parameterName) throws SQLException {
        return dbCallStmt.getLong(parameterName);
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return dbCallStmt.getFloat(parameterIndex);
    }

    public float getFloat(String parameterName) throws SQLException {
        return dbCallStmt.getFloat(parameterName);
    }

    public double getDouble(String parameterName) throws SQLException {
        return dbCallStmt.getDouble(parameterName);
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return dbCallStmt.getDouble(parameterIndex);
    }

    /**
     * Returns the driver's byte array for a binary out parameter, or null when the value is SQL
     * NULL.
     */
    public byte[] getBytes(String parameterName) throws SQLException {
        return dbCallStmt.getBytes(parameterName);
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return dbCallStmt.getBytes(parameterIndex);
    }

    /**
     * Named setters bind an input value to the procedure parameter of that name on the driver
     * statement; the value stays bound for later executions until it is replaced or cleared.
     */
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        dbCallStmt.setBoolean(parameterName, x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        dbCallStmt.setByte(parameterName, x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
        dbCallStmt.setShort(parameterName, x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
        dbCallStmt.setInt(parameterName, x);
    }

    public void setLong(String parameterName, long x) throws SQLException {
        dbCallStmt.setLong(parameterName, x);
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        dbCallStmt.setFloat(parameterName, x);
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        dbCallStmt.setDouble(parameterName, x);
    }

    /**
     * The map names the classes the driver should use for user-defined SQL types when building the
     * value; the forms without a map use the connection's type map instead.
     */
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        return dbCallStmt.getObject(parameterIndex, map);
    }

    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        return dbCallStmt.getObject(parameterName, map);
    }

    public Object getObject(int parameterIndex) throws SQLException {
        return dbCallStmt.getObject(parameterIndex);
    }

    public Object getObject(String parameterName) throws SQLException {
        return dbCallStmt.getObject(parameterName);
    }

    /**
     * Asks the driver to convert the out parameter to the given Java class; a conversion the
     * driver does not support ends in an SQLException.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return dbCallStmt.getObject(parameterName, type);
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return dbCallStmt.getObject(parameterIndex, type);
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        return dbCallStmt.getRef(parameterIndex);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return dbCallStmt.getRef(parameterName);
    }

    public Array getArray(int parameterIndex) throws SQLException {
        return dbCallStmt.getArray(parameterIndex);
    }

    public Array getArray(String parameterName) throws SQLException {
        return dbCallStmt.getArray(parameterName);
    }

    /**
     * Binds a java.net.URL as a DATALINK value for the named parameter.
     */
    public void setURL(String parameterName, URL x) throws SQLException {
        dbCallStmt.setURL(parameterName, x);
    }

    /**
     * With a Calendar the driver builds the value in that calendar's time zone, which matters when
     * the database stores no zone; without one the JVM default zone is used.
     */
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return dbCallStmt.getTimestamp(parameterName, cal);
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return dbCallStmt.getTimestamp(parameterIndex);
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return dbCallStmt.getTimestamp(parameterName);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return dbCallStmt.getTimestamp(parameterIndex, cal);
    }

    public String getString(int parameterIndex) throws SQLException {
        return dbCallStmt.getString(parameterIndex);
    }

    public String getString(String parameterName) throws SQLException {
        return dbCallStmt.getString(parameterName);
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return dbCallStmt.getBigDecimal(parameterName);
    }

    /**
     * x is the scale of the returned value in this older JDBC form; the other two overloads keep
     * the scale the driver reports.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int x) throws SQLException {
        return dbCallStmt.getBigDecimal(parameterIndex, x);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return dbCallStmt.getBigDecimal(parameterIndex);
    }

    public Time getTime(String parameterName) throws SQLException {
        return dbCallStmt.getTime(parameterName);
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return dbCallStmt.getTime(parameterName, cal);
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return dbCallStmt.getTime(parameterIndex, cal);
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return dbCallStmt.getTime(parameterIndex);
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        dbCallStmt.setTime(parameterName, x, cal);
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        dbCallStmt.setTime(parameterName, x);
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        dbCallStmt.setDate(parameterName, x);
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        dbCallStmt.setDate(parameterName, x, cal);
    }

    public Date getDate(int parameterIndex) throws SQLException {
        return dbCallStmt.getDate(parameterIndex);
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return dbCallStmt.getDate(parameterName, cal);
    }

    public Date getDate(String parameterName) throws SQLException {
        return dbCallStmt.getDate(parameterName);
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return dbCallStmt.getDate(parameterIndex, cal);
    }

    public URL getURL(String parameterName) throws SQLException {
        return dbCallStmt.getURL(parameterName);
    }

    public URL getURL(int parameterIndex) throws SQLException {
        return dbCallStmt.getURL(parameterIndex);
    }

    /**
     * The typeName form names a user-defined or REF type; for other types the two-argument form
     * with a java.sql.Types code is enough.
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        dbCallStmt.setNull(parameterName, sqlType, typeName);
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        dbCallStmt.setNull(parameterName, sqlType);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        dbCallStmt.setObject(parameterName, x, targetSqlType);
    }

    /**
     * scaleOrLength is the number of digits after the point for DECIMAL and NUMERIC targets and a
     * length for stream or reader values; other target types ignore it.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        dbCallStmt.setObject(parameterName, x, targetSqlType, scaleOrLength);
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        dbCallStmt.setObject(parameterName, x);
    }

    /**
     * Out parameters are declared before execute with a java.sql.Types code; the scale form is for
     * DECIMAL and NUMERIC, the typeName form for user-defined and REF types.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        dbCallStmt.registerOutParameter(parameterIndex, sqlType, scale);
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        dbCallStmt.registerOutParameter(parameterName, sqlType, typeName);
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        dbCallStmt.registerOutParameter(parameterName, sqlType, scale);
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        dbCallStmt.registerOutParameter(parameterName, sqlType);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        dbCallStmt.registerOutParameter(parameterIndex, sqlType, typeName);
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        dbCallStmt.registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * Answers for the last getter called on this statement; since every getter here reads from the
     * same driver object, the answer matches whichever getter ran last.
     */
    public boolean wasNull() throws SQLException {
        return dbCallStmt.wasNull();
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return dbCallStmt.getBlob(parameterName);
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        return dbCallStmt.getBlob(parameterIndex);
    }

    /**
     * LOB getters return the driver's own Clob or Blob objects, which JDBC keeps valid at least
     * for the transaction in which they were obtained.
     */
    public Clob getClob(int parameterIndex) throws SQLException {
        return dbCallStmt.getClob(parameterIndex);
    }

    public Clob getClob(String parameterName) throws SQLException {
        return dbCallStmt.getClob(parameterName);
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        dbCallStmt.setBigDecimal(parameterName, x);
    }

    public void setString(String parameterName, String x) throws SQLException {
        dbCallStmt.setString(parameterName, x);
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        dbCallStmt.setBytes(parameterName, x);
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        dbCallStmt.setTimestamp(parameterName, x);
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        dbCallStmt.setTimestamp(parameterName, x, cal);
    }

    /**
     * Stream setters hand the stream itself to the driver, which reads it when the call executes,
     * so it must stay open until then. The length forms give how many bytes or characters to read;
     * the others read to end of stream.
     */
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        dbCallStmt.setAsciiStream(parameterName, x, length);
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        dbCallStmt.setAsciiStream(parameterName, x);
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        dbCallStmt.setAsciiStream(parameterName, x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        dbCallStmt.setBinaryStream(parameterName, x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        dbCallStmt.setBinaryStream(parameterName, x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        dbCallStmt.setBinaryStream(parameterName, x);
    }

    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        dbCallStmt.setCharacterStream(parameterName, x, length);
    }

    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        dbCallStmt.setCharacterStream(parameterName, x);
    }

    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        dbCallStmt.setCharacterStream(parameterName, x, length);
    }

    public RowId getRowId(String parameterName) throws SQLException {
        return dbCallStmt.getRowId(parameterName);
    }

    public RowId getRowId(int parameterIndex) throws SQLException {
        return dbCallStmt.getRowId(parameterIndex);
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {
        dbCallStmt.setRowId(parameterName, x);
    }

    /**
     * N-type setters and getters carry national character data such as NCHAR, NVARCHAR and NCLOB,
     * and pass straight through like the rest.
     */
    public void setNString(String parameterName, String x) throws SQLException {
        dbCallStmt.setNString(parameterName, x);
    }

    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        dbCallStmt.setNCharacterStream(parameterName, x, length);
    }

    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        dbCallStmt.setNCharacterStream(parameterName, x);
    }

    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        dbCallStmt.setNClob(parameterName, x, length);
    }

    public void setNClob(String parameterName, NClob x) throws SQLException {
        dbCallStmt.setNClob(parameterName, x);
    }

    public void setNClob(String parameterName, Reader x) throws SQLException {
        dbCallStmt.setNClob(parameterName, x);
    }

    /**
     * The Reader forms send character data for a CLOB parameter; when a length is given, that many
     * characters are expected from the reader.
     */
    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        dbCallStmt.setClob(parameterName, x, length);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        dbCallStmt.setClob(parameterName, x);
    }

    public void setClob(String parameterName, Reader x) throws SQLException {
        dbCallStmt.setClob(parameterName, x);
    }

    /**
     * The InputStream forms let the driver build the BLOB from the stream when the call executes;
     * the Blob form binds an existing LOB object.
     */
    public void setBlob(String parameterName, InputStream x) throws SQLException {
        dbCallStmt.setBlob(parameterName, x);
    }

    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        dbCallStmt.setBlob(parameterName, x, length);
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        dbCallStmt.setBlob(parameterName, x);
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        return dbCallStmt.getNClob(parameterIndex);
    }

    public NClob getNClob(String parameterName) throws SQLException {
        return dbCallStmt.getNClob(parameterName);
    }

    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        dbCallStmt.setSQLXML(parameterName, x);
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return dbCallStmt.getSQLXML(parameterName);
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return dbCallStmt.getSQLXML(parameterIndex);
    }

    public String getNString(int parameterIndex) throws SQLException {
        return dbCallStmt.getNString(parameterIndex);
    }

    public String getNString(String parameterName) throws SQLException {
        return dbCallStmt.getNString(parameterName);
    }

    /**
     * Character-stream getters return a Reader from the driver over the out parameter's text, or
     * null when the value is SQL NULL.
     */
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return dbCallStmt.getNCharacterStream(parameterName);
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return dbCallStmt.getNCharacterStream(parameterIndex);
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return dbCallStmt.getCharacterStream(parameterIndex);
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        return dbCallStmt.getCharacterStream(parameterName);
    }
}
