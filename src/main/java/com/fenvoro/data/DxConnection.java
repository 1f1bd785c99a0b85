/*
 * Wraps a JDBC connection so that committed data changes also go out as data events over JMS, and
 * forwards every other call to the driver's connection. Each statement factory returns a Dx
 * wrapper that holds this connection. Events gather in dataEventList and are sent through a JMS
 * session and producer that Driver creates lazily. On Oracle, events are read back from an event
 * table through EventGenerator, and the driver connection is kept in manual commit. Otherwise
 * publishResults builds them from each executed statement. The autocommit flag seen by callers is
 * kept here, and a rollback discards the pending events.
 */
package com.fenvoro.data;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class DxConnection implements Connection {

    /**
     * Driver connection that all delegating methods forward to, closed last in close().
     */
    private Connection dbConn;
    /**
     * Session and producer are created together on the first send and nulled by close(), always
     * under this object's lock.
     */
    private Session session;
    private MessageProducer producer;
    /**
     * Autocommit mode as callers see it; on Oracle it can be true while the driver connection
     * stays in manual commit.
     */
    private boolean autoCommit;

    /**
     * Events gathered since the last send; on Oracle the EventGenerator is given this same list
     * and refills it.
     */
    private DataEventList dataEventList = new DataEventList();
    /**
     * Set only for Oracle; every use is behind an oracle check or a null check.
     */
    private EventGenerator eventGenerator;
    private boolean oracle = false;

    public DxConnection(Connection dbConn, boolean oracle) throws SQLException {
        this.dbConn = dbConn;
        this.oracle = oracle;
        // Read before Oracle forces manual commit, so getAutoCommit keeps reporting the caller's
        // starting mode.
        autoCommit = dbConn.getAutoCommit();
        // Additional housekeeping if database is Oracle
        if (oracle) {
            // Empty where clause, so the generator's query reads every row of its default table.
            eventGenerator = new EventGenerator(dbConn, dataEventList, "");
            // Manual commit lets the database commit happen only in commit() or publishResults,
            // after the events have been loaded.
            dbConn.setAutoCommit(false);
        }
    }

    /**
     * The statement is created on the driver connection and wrapped together with this connection;
     * the prepare variants below also keep the SQL text.
     */
    public Statement createStatement() throws SQLException {
        return new DxStatement(this, dbConn.createStatement());
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new DxPreparedStatement(this, dbConn.prepareStatement(sql), sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return new DxCallableStatement(this,dbConn.prepareCall(sql));
    }

    public String nativeSQL(String sql) throws SQLException {
        return dbConn.nativeSQL(sql);
    }

    /**
     * Switching autocommit on first commits the pending work and sends its events. On Oracle only
     * the flag changes then. The underlying connection stays in manual commit, and autocommit is
     * emulated in publishResults.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Only a false-to-true switch commits: with autoCommit false, setAutoCommit(true) runs
        // commit() while the old flag still selects the manual path. A true-to-true switch or a
        // switch to false commits nothing.
        if (autoCommit && !this.autoCommit) {
            commit();
        }
        if (!oracle) {
            dbConn.setAutoCommit(autoCommit);
        }
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    /**
     * In manual mode the database is committed first and the gathered events are sent afterwards;
     * in autocommit mode events were already sent by publishResults.
     */
    public void commit() throws SQLException {
        if (!autoCommit) {
            if (oracle) {
                // On Oracle the list is rebuilt from the event table before the commit, replacing
                // anything gathered before.
                eventGenerator.loadEvents();
            }
            dbConn.commit();
            if (!dataEventList.isEmpty()) {
                try {
                    sendDataEvents();
                } catch(JMSException e) {
                    // A send failure is only logged, so the database changes stay committed while
                    // their events are lost.
                    Driver.logError("Could not send update events: " + e);
                }
            }
        } else {
            dbConn.commit();
        }
    }

    /**
     * Sends every pending event through the shared session and producer, then commits the JMS
     * session; under the JMS API that commit throws unless the session from Driver is transacted.
     */
    private void sendDataEvents() throws JMSException {
        Session s;
        MessageProducer p;
        // The lock covers only the lazy creation, so concurrent callers share one session; the
        // send itself runs outside the lock.
        synchronized(this) {
            if (session == null) {
                session = Driver.createSession();
                // A null destination makes an unidentified producer, so each send must name its
                // destination.
                producer = session.createProducer(null);
            }
            s = session;
            p = producer;
        }
        dataEventList.send(s,p);
        s.commit();
    }
    
    public void rollback() throws SQLException {
        // If the database rollback throws, the pending events are kept.
        dbConn.rollback();
        // The events of the rolled-back changes are never sent.
        dataEventList.clear();
    }

    public void close() throws SQLException {
        MessageProducer p;
        Session s;
        // Fields are taken and nulled under the lock, so each resource is closed at most once, and
        // a later send would create a new session.
        synchronized(this) {
            p = producer;
            producer = null;
            s = session;
            session = null;
        }
        // Each close error is logged rather than thrown, so the steps after it still run.
        if (p != null) {
            try {
                p.close();
            } catch(JMSException e) {
                Driver.logError("Error closing connection: " + e);
            }
        }
        if (s != null) {
            try {
                s.close();
            } catch(JMSException e) {
                Driver.logError("Error closing connection: " + e);
            }
        }
	// The generator's prepared statement belongs to dbConn, so it is closed before the connection.
	if (eventGenerator !=null)
		eventGenerator.close();
        dbConn.close();
    }

    public boolean isClosed() throws SQLException {
        return dbConn.isClosed();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return dbConn.getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        dbConn.setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws SQLException {
        return dbConn.isReadOnly();
    }

    public void setCatalog(String catalog) throws SQLException {
        dbConn.setCatalog(catalog);
    }

    public String getCatalog() throws SQLException {
        return dbConn.getCatalog();
    }

    public void setTransactionIsolation(int level) throws SQLException {
        dbConn.setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws SQLException {
        return dbConn.getTransactionIsolation();
    }

    public SQLWarning getWarnings() throws SQLException {
        return dbConn.getWarnings();
    }

    public void clearWarnings() throws SQLException  {
        dbConn.clearWarnings();
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return new DxStatement(this, dbConn.createStatement(resultSetType, resultSetConcurrency));
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return new DxPreparedStatement(this, dbConn.prepareStatement(sql, resultSetType, resultSetConcurrency), sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return new DxCallableStatement(this, dbConn.prepareCall(sql, resultSetType, resultSetConcurrency));
    }

    public Map getTypeMap() throws SQLException {
        return dbConn.getTypeMap();
    }

    public void setSchema(String schema) throws SQLException {
        dbConn.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return dbConn.getSchema();
    }

    public void abort(Executor executor) throws SQLException {
        dbConn.abort(executor);
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        dbConn.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return dbConn.getNetworkTimeout();
    }

    public void setHoldability(int holdability) throws SQLException {
        dbConn.setHoldability(holdability);
    }

    public int getHoldability() throws SQLException {
        return dbConn.getHoldability();
    }

    public Savepoint setSavepoint() throws SQLException {
        return dbConn.setSavepoint();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return dbConn.setSavepoint(name);
    }

    /**
     * Only the database is rolled back to the savepoint; pending events stay in the list.
     */
    public void rollback(Savepoint savepoint) throws SQLException {
        dbConn.rollback(savepoint);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        dbConn.releaseSavepoint(savepoint);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return new DxStatement(this, dbConn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return new DxPreparedStatement(this,
                dbConn.prepareStatement(sql, resultSetType, resultSetConcurrency,resultSetHoldability), sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return new DxCallableStatement(this,
                dbConn.prepareCall(sql, resultSetType, resultSetConcurrency,resultSetHoldability));
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return new DxPreparedStatement(this, dbConn.prepareStatement(sql, autoGeneratedKeys), sql);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return new DxPreparedStatement(this, dbConn.prepareStatement(sql, columnIndexes), sql);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return new DxPreparedStatement(this, dbConn.prepareStatement(sql, columnNames), sql);
    }

    /**
     * Called after a statement runs, and returns the count to report for it. In autocommit mode it
     * sends the events at once, and in manual mode it leaves them for commit(). Synchronized, so
     * loading, committing and sending do not interleave between statements.
     */
    protected synchronized int publishResults(Statement stmt, boolean isRow) throws SQLException {
        try {
            if (oracle) {
            // If the current database is Oracle, on autocommit
            // --> generate events from the event table and send them with JMS
		    int updateCount = stmt.getUpdateCount();
                    if (autoCommit) {
                        // Load, commit, then send: the event rows are read in the same transaction
                        // as the change, and events go out only once the change is committed.
                        eventGenerator.loadEvents();
                        dbConn.commit();
                        if (!dataEventList.isEmpty()) {
                            sendDataEvents();
                        }
                    }
                    return updateCount;
            } else {
            // --> otherwise build the events from the executed statement
                int lastCount = dataEventList.buildMessage(dbConn,stmt,isRow);
                // Outside Oracle the driver connection already autocommits, so the events can be
                // sent right away.
                if (autoCommit && !dataEventList.isEmpty()) {
                    sendDataEvents();
                }
		return lastCount;
            }
        } catch(JMSException e) {
            // Only the JMS message text is carried into the SQLException.
            throw new SQLException("Error publishing data event: " + e.getMessage());
        }
    }

    public void setTypeMap(Map map) throws SQLException {
        dbConn.setTypeMap(map);
    }

    @Override
    public Clob createClob() throws SQLException {
          return dbConn.createClob();
    }
    
    @Override
    public Blob createBlob() throws SQLException {
          return dbConn.createBlob();
    }
    
    @Override
    public NClob createNClob() throws SQLException {
          return dbConn.createNClob();
    }
    
    @Override
    public SQLXML createSQLXML() throws SQLException {
          return dbConn.createSQLXML();
    }
    
    @Override
    public boolean isValid(int timeout) throws SQLException {
        return dbConn.isValid(timeout);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        dbConn.setClientInfo(name, value);
    }
    
    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        dbConn.setClientInfo(properties);
    }
    
    @Override
    public String getClientInfo(String name) throws SQLException {
        return dbConn.getClientInfo(name);
    }
    
    @Override
    public Properties getClientInfo() throws SQLException {
        return dbConn.getClientInfo();
    }
    
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return dbConn.createArrayOf(typeName, elements);
    }
    
    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return dbConn.createStruct(typeName, attributes);
    }
    
    
    /**
     * The answer comes from the driver connection, not from this wrapper.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
	    return dbConn.unwrap(iface);
    }
    
    public boolean isWrapperFor(Class iface) throws SQLException {
	    return dbConn.isWrapperFor(iface);
    }

    
}
