/*
 * Runs parameterized SQL through the Dx layer and keeps the SQL text so execute can tell selects
 * from other statements. Parameter setters and metadata calls go straight to the driver's
 * PreparedStatement; only the execution methods add behaviour. execute runs the driver first. For
 * non-select text it then passes the statement to the owning DxConnection's publishResults and
 * stores the result in updateCount, which executeUpdate returns. executeQuery bypasses that step.
 * DxCallableStatement reuses all of this with the same driver object and replaces execute.
 */
package com.fenvoro.data;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Wraps a PreparedStatement. Like DxStatement, an execution of SQL that is not a select hands the
 * statement to the connection for event publishing and keeps the count that comes back.
 */
public class DxPreparedStatement extends DxStatement implements PreparedStatement {

    /**
     * The driver statement also given to DxStatement's constructor; a subclass may pass a
     * CallableStatement here, so both references point at one object.
     */
    protected PreparedStatement dbPrepStmt;
    /**
     * The text the statement was prepared from, read only by execute's select test;
     * DxCallableStatement sets it to null.
     */
    protected String sql;

    public DxPreparedStatement(DxConnection dxConnection, PreparedStatement dbPrepStmt, String sql) {
        super(dxConnection, dbPrepStmt);
        this.dbPrepStmt = dbPrepStmt;
        this.sql = sql;
    }

    /**
     * Queries run here never go through publishResults.
     */
    public ResultSet executeQuery() throws SQLException {
        // Returns the driver's ResultSet itself, not a wrapper, and leaves updateCount untouched.
        return dbPrepStmt.executeQuery();
    }

    public int executeUpdate() throws SQLException {
        // Calls execute through the object, so a subclass override runs; the count must be read
        // only after that call has set it.
        execute();
        return updateCount;
    }

    /**
     * A non-select always returns false; callers then read the published update count.
     */
    public boolean execute() throws SQLException {
        // Because the driver runs before the select test, a driver failure stops here with nothing
        // published.
        boolean isRow = dbPrepStmt.execute();
        // isSelect decides from the prepared text alone, not from isRow, so the branch is the same
        // for every execution of this statement.
        if (!isSelect(sql)) {
            // The statement and the driver's row flag go to the connection, and its return value
            // becomes the count that executeUpdate reports.
            updateCount = dxConnection.publishResults(dbPrepStmt, isRow);
            return false;
        }
        // For a select the driver's flag is returned unchanged: true when a result set is waiting.
        return isRow;
    }

    /**
     * Index setters count from 1 and bind on the driver statement; values stay in force across
     * executions until replaced or cleared with clearParameters.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        dbPrepStmt.setBoolean(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        dbPrepStmt.setByte(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        dbPrepStmt.setShort(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        dbPrepStmt.setInt(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        dbPrepStmt.setLong(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        dbPrepStmt.setFloat(parameterIndex, x);
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        dbPrepStmt.setDouble(parameterIndex, x);
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        dbPrepStmt.setURL(parameterIndex, x);
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        dbPrepStmt.setArray(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        dbPrepStmt.setTime(parameterIndex, x, cal);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        dbPrepStmt.setTime(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        dbPrepStmt.setDate(parameterIndex, x, cal);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        dbPrepStmt.setDate(parameterIndex, x);
    }

    /**
     * Two-argument setNull takes a java.sql.Types code; the typeName form is for user-defined and
     * REF parameters.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        dbPrepStmt.setNull(parameterIndex, sqlType, typeName);
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        dbPrepStmt.setNull(parameterIndex, sqlType);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        dbPrepStmt.setObject(parameterIndex, x, targetSqlType);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        dbPrepStmt.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        dbPrepStmt.setObject(parameterIndex, x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        dbPrepStmt.setBigDecimal(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        dbPrepStmt.setString(parameterIndex, x);
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        dbPrepStmt.setBytes(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        dbPrepStmt.setTimestamp(parameterIndex, x, cal);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        dbPrepStmt.setTimestamp(parameterIndex, x);
    }

    /**
     * The stream is handed to the driver and read when the statement executes, so it must not be
     * closed before then.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        dbPrepStmt.setAsciiStream(parameterIndex, x, length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        dbPrepStmt.setAsciiStream(parameterIndex, x, length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        dbPrepStmt.setAsciiStream(parameterIndex, x);
    }

    /**
     * Deprecated in JDBC in favour of setCharacterStream; passed through unchanged.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        dbPrepStmt.setUnicodeStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        dbPrepStmt.setBinaryStream(parameterIndex, x);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        dbPrepStmt.setBinaryStream(parameterIndex, x, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        dbPrepStmt.setBinaryStream(parameterIndex, x, length);
    }

    /**
     * Drops every bound value at once on the driver statement; this is needed before reuse when
     * some parameters should not keep their last values.
     */
    public void clearParameters() throws SQLException {
        dbPrepStmt.clearParameters();
    }

    /**
     * Adds the current parameter set to the driver's batch; the bound values stay in place, so the
     * next row only needs the parameters that change.
     */
    public void addBatch() throws SQLException {
        dbPrepStmt.addBatch();
    }

    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        dbPrepStmt.setCharacterStream(parameterIndex, x, length);
    }

    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        dbPrepStmt.setCharacterStream(parameterIndex, x);
    }

    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
        dbPrepStmt.setCharacterStream(parameterIndex, x, length);
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        dbPrepStmt.setRef(parameterIndex, x);
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        dbPrepStmt.setBlob(parameterIndex, x);
    }

    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        dbPrepStmt.setBlob(parameterIndex, x, length);
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        dbPrepStmt.setBlob(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        dbPrepStmt.setClob(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        dbPrepStmt.setClob(parameterIndex, x, length);
    }

    public void setClob(int parameterIndex, Reader x) throws SQLException {
        dbPrepStmt.setClob(parameterIndex, x);
    }

    /**
     * Describes the columns the statement would return, as reported by the driver; the driver may
     * return null when it cannot tell before execution.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return dbPrepStmt.getMetaData();
    }

    /**
     * Describes the parameter markers, including their count, types and modes, as the driver
     * reports them.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return dbPrepStmt.getParameterMetaData();
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        dbPrepStmt.setRowId(parameterIndex, x);
    }

    public void setNString(int parameterIndex, String x) throws SQLException {
        dbPrepStmt.setNString(parameterIndex, x);
    }

    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        dbPrepStmt.setNCharacterStream(parameterIndex, x);
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        dbPrepStmt.setNCharacterStream(parameterIndex, x, length);
    }

    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        dbPrepStmt.setNClob(parameterIndex, x, length);
    }

    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        dbPrepStmt.setNClob(parameterIndex, x);
    }

    /**
     * NClob setters bind national character large objects; the Reader forms build the value from
     * the reader when the statement executes.
     */
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        dbPrepStmt.setNClob(parameterIndex, x);
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        dbPrepStmt.setSQLXML(parameterIndex, x);
    }
}
