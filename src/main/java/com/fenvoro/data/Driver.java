/*
 * Registers a JDBC driver for jdbc:crd: URLs. It removes the crd: segment, opens a connection
 * through the driver for the remaining URL, and wraps the result in a DxConnection. The first time
 * a load succeeds, it reads a serialized JMS ConnectionFactory and a DataEventControl from
 * PDF_HA_STATE rows keyed by this class's name and the stored type's name. The factory is kept in
 * a static field and the control is handed to DataEventList. The static save methods write those
 * same rows, so they must run before a connect can load anything, and createSession needs a
 * factory loaded by an earlier connect.
 */
package com.fenvoro.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Session;

/**
 * This class implements java.sql.Driver.
 * It accepts URLs of the form jdbc:crd:subprotocol:... and connects through the
 * driver for the underlying URL jdbc:subprotocol:...
 *
 * E.g., the original URL "jdbc:oracle:oci:@database1" becomes:
 * jdbc:crd:oracle:oci:@database1
 */
public class Driver implements java.sql.Driver {
	public static String USER = "user";
	public static String PASSWORD = "password";
	/**
	 * Property key that connect reads from the caller's Properties to build the schema qualifier
	 * for the PDF_HA_STATE reads.
	 */
	public static String CRD_SCHEMA = "crd_schema";

	static {
		// Loading this class registers one instance with DriverManager. A registration failure
		// becomes an IllegalStateException, so the class fails to initialize.
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new IllegalStateException(e.toString());
		}
	}
	
	@Override
	public java.sql.Connection connect(String url, Properties info) throws SQLException {
		// Returning null for a foreign URL follows the java.sql.Driver contract and lets
		// DriverManager try its other drivers.
		if (!url.startsWith("jdbc:crd:"))
			return null;

		String realUrl = makeRealUrl(url);
		// getDriver checks prefixes of the real URL. For an unmatched prefix it returns a message
		// string rather than null, and that string then reaches Class.forName below.
		String className = getDriver(realUrl);
		if (className == null)
			throw new SQLException("Unrecognized JDBC URL.");

		try {
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new SQLException("Could not load driver class: " + className);
		}

		// The real URL no longer starts with jdbc:crd:, so this driver's connect returns null for
		// it and DriverManager passes it to the underlying driver. The same Properties, including
		// crd_schema, go with it.
		java.sql.Connection result = DriverManager.getConnection(realUrl, info);
		// This is a case-sensitive substring match on the class name, so both
		// oracle.jdbc.driver.OracleDriver and com.ddtek.jdbc.oracle.OracleDriver count.
		boolean isOracle = className.matches(".*oracle.*");
		
		// Determine the schema qualifier
		String schema = (String) info.get(CRD_SCHEMA);
		
		// Do static initialization here
		synchronized (Driver.class) {
			// This is an instance field set on every connect, under the same lock as the two load
			// methods below that read it. It is non-empty only for driver classes containing
			// "oracle" when crd_schema is non-empty. For example, schema "CRD" gives
			// "CRD.PDF_HA_STATE".
			schemaQualifier = (isOracle && schema != null&&schema.length()>0) ? schema+"." : "";
			// The static factory is loaded at most once per class. If the table has no factory
			// row, factory stays null and each later connect tries again, setting the
			// DataEventControl again as well.
			if (factory == null) {
				try {
					factory = loadConnectionFactory(result);
					// loadConnectionFactory runs first and loadDataEventControl second, and both
					// read the schemaQualifier assigned just above while holding this lock.
					DataEventList.setDataEventControl(loadDataEventControl(result));
				} catch (SQLException | RuntimeException e) {
					// A failed load gives no connection, so the one just opened is closed.
					result.close();
					throw e;
				}
			}
		}

		if (isOracle) {
			Statement stmt = null;
			ResultSet rs = null;
			try {	
				// The flag is cleared before the query, so any SQLException leaves it false. The
				// empty catch then lets the connection be returned anyway.
				isOracle = false;
				stmt = result.createStatement();
				rs = stmt.executeQuery("SELECT * FROM USER_TRIGGERS WHERE TRIGGER_NAME='CSM_PARAMETER_UPD_LM'");
				// The flag stays true only when the underlying driver is an Oracle one and the
				// named trigger exists for the connected user.
				isOracle = rs.next();
			} catch (SQLException e) {	
			} finally {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
		}
		return new DxConnection(result, isOracle);
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		return url.startsWith("jdbc:crd:");
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		if (!url.startsWith("jdbc:crd:"))
			return null;
		String realUrl = makeRealUrl(url);
		// Property information comes from whichever registered driver DriverManager selects for
		// the real URL.
		return DriverManager.getDriver(realUrl).getPropertyInfo(realUrl, info);
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return true;
	}

	private String makeRealUrl(String url) {
		return "jdbc:" + url.substring("jdbc:crd:".length());
	}
	
	/**
	 * Gets the driver class from the underlying URL of the "LCDB" URL format.
	 */
    public static String getDriver(String lcdbUrl)
    {
        // Returns the first prefix that matches. None of the listed prefixes is a prefix of
        // another, so the order of the tests does not change the result.
        if (lcdbUrl.startsWith("jdbc:oracle:thin"))
            return "oracle.jdbc.driver.OracleDriver";
        else if (lcdbUrl.startsWith("jdbc:oracle:oci"))
            return "oracle.jdbc.driver.OracleDriver";
        else if (lcdbUrl.startsWith("jdbc:microsoft:sqlserver"))
            return "com.microsoft.jdbc.sqlserver.SQLServerDriver";
        else if (lcdbUrl.startsWith("jdbc:sybase"))
            return "com.sybase.jdbc2.jdbc.SybDriver";
        else if (lcdbUrl.startsWith("jdbc:datadirect:oracle"))
            return "com.ddtek.jdbc.oracle.OracleDriver";
        else if (lcdbUrl.startsWith("jdbc:datadirect:sybase"))
            return "com.ddtek.jdbc.sybase.SybaseDriver";
        else if (lcdbUrl.startsWith("jdbc:datadirect:sqlserver"))
            return "com.ddtek.jdbc.sqlserver.SQLServerDriver";
        else if (lcdbUrl.startsWith("jdbc:JSQLConnect"))
            return "com.jnetdirect.jsql.JSQLDriver";
        else if (lcdbUrl.startsWith("jdbc:jtds"))
            return "net.sourceforge.jtds.jdbc.Driver";
        else 
            return "Unknown DB Driver for " + lcdbUrl;
    }
    
    /**
     * Sets the ConnectionFactory for the process. This is done only
     * if the ConnectionFactory doesn't exist in the database.
     * @param conn Database connection
     * @param factory The ConnectionFactory instance
     * @throws SQLException
     */
    public static void initConnectionFactory(java.sql.Connection conn, ConnectionFactory factory) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(
					"SELECT STATE_VALUE FROM PDF_HA_STATE WHERE RECORD_TYPE = ? AND STATE_ID = ?");
			stmt.setString(1, Driver.class.getName());
			stmt.setString(2, ConnectionFactory.class.getName());
			rs = stmt.executeQuery();
			// Any existing row counts as present, even one with a null STATE_VALUE, and in that
			// case nothing is written.
			if (!rs.next())
				saveConnectionFactory(conn, factory);
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
    }
    
    /**
     * Saves a ConnectionFactory. If an existing
     * ConnectionFactory exists in the database, it is removed.
     * @param conn Database connection
     * @param factory The ConnectionFactory instance
     * @throws SQLException
     */
	public synchronized static void saveConnectionFactory(java.sql.Connection conn, ConnectionFactory factory) throws SQLException {
		// Deleting before inserting keeps at most one row per RECORD_TYPE and STATE_ID pair.
		// Because the method is synchronized on Driver.class, two calls in this process cannot
		// interleave.
		PreparedStatement delStmt = conn.prepareStatement(
				"DELETE FROM PDF_HA_STATE WHERE RECORD_TYPE = ? AND STATE_ID = ?");
		try {
            delStmt.setString(1, Driver.class.getName());
            delStmt.setString(2, ConnectionFactory.class.getName());
			delStmt.executeUpdate();
		} finally {
			delStmt.close();
		}

		// SVR_ID is the literal '*', and {fn now()} is the JDBC escape that lets the database
		// supply the current time as LAST_UPD_DATE.
		PreparedStatement addStmt = conn.prepareStatement(
				"INSERT INTO PDF_HA_STATE (SVR_ID,RECORD_TYPE,STATE_ID,LAST_UPD_DATE,STATE_VALUE) VALUES ('*',?,?,{fn now()},?)");
		try {
            addStmt.setString(1, Driver.class.getName());
            addStmt.setString(2, ConnectionFactory.class.getName());

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes));
				out.writeObject(factory);
				// Closing the stream writes the GZIP trailer into the byte buffer. Without it,
				// toByteArray would hold an incomplete stream that loadConnectionFactory could not
				// read.
				out.close();
			} catch (IOException e) {
				throw new IllegalArgumentException("Could not save factory to database: "+e);
			}
			ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
			addStmt.setBinaryStream(3, in, bytes.size());
			addStmt.executeUpdate();
		} finally {
			addStmt.close();
		}
	}

	private ConnectionFactory loadConnectionFactory(java.sql.Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The schema qualifier is prefixed only in the load queries. The save methods always
			// use the unqualified table name.
			stmt = conn.prepareStatement(
					"SELECT STATE_VALUE FROM "+schemaQualifier+"PDF_HA_STATE WHERE RECORD_TYPE = ? AND STATE_ID = ?");
			stmt.setString(1, Driver.class.getName());
			stmt.setString(2, ConnectionFactory.class.getName());
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			InputStream bytes = rs.getBinaryStream(1);
			// A row whose STATE_VALUE is SQL NULL is treated the same as a missing row.
			if (bytes == null)
				return null;
			try {
				// The row is read back the same way saveConnectionFactory wrote it: GZIP first,
				// then Java object serialization.
				ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(bytes));
				try {
					return (ConnectionFactory)in.readObject();
				} finally {
					in.close();
				}
			} catch (IOException e) {
				// Unreadable or incompatible bytes become unchecked exceptions. connect catches
				// these, closes the new connection and rethrows.
				throw new IllegalStateException("The database contained an invalid ConnectionFactory: "+e);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("The database contained an invalid ConnectionFactory: "+e);
			}
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}
	
	/**
	 * Saves a DataEventControl in the database.
	 * Only one can exist. The given one is saved only if the one in the database
	 * is older than it.
	 * @throws SQLException
	 */
	public static void saveDataEventControl(java.sql.Connection conn, DataEventControl original) throws SQLException {
		PreparedStatement checkStmt = conn.prepareStatement(
				"SELECT LAST_UPD_DATE FROM PDF_HA_STATE WHERE RECORD_TYPE = ? AND STATE_ID = ?");
		boolean exists = false;
		// The flag starts true, so a missing row always leads to an insert.
		boolean outofdate = true;
		try {
			checkStmt.setString(1, Driver.class.getName());
			checkStmt.setString(2, DataEventControl.class.getName());
			ResultSet rs = checkStmt.executeQuery();
			try {
				if (rs.next()) {
					exists = true;
					// The stored row is replaced only when it is strictly older. For example, a
					// stored time of 10:00 against a created time of 11:00 gives true and the row
					// is replaced, while equal times give false and the method returns.
					outofdate = rs.getTimestamp(1).before(original.getCreatedTimestamp());
				}
			} finally {
				rs.close();
			}
		} finally {
			checkStmt.close();
		}
		if (!outofdate)
			return;
			
		if (exists) {
			PreparedStatement delStmt = conn.prepareStatement(
					"DELETE FROM PDF_HA_STATE WHERE RECORD_TYPE = ? AND STATE_ID = ?");
			try {
	            delStmt.setString(1, Driver.class.getName());
	            delStmt.setString(2, DataEventControl.class.getName());
				delStmt.executeUpdate();
			} finally {
				delStmt.close();
			}
		}

		PreparedStatement addStmt = conn.prepareStatement(
				"INSERT INTO PDF_HA_STATE (SVR_ID,RECORD_TYPE,STATE_ID,LAST_UPD_DATE,STATE_VALUE) VALUES ('*',?,?,?,?)");
		try {
            addStmt.setString(1, Driver.class.getName());
            addStmt.setString(2, DataEventControl.class.getName());
            // The control's creation time is stored as LAST_UPD_DATE, and it is this value the
            // next save compares against.
            addStmt.setTimestamp(3, original.getCreatedTimestamp());

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				// Unlike the factory, this row is not GZIP-compressed, which matches the plain
				// ObjectInputStream in loadDataEventControl.
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				// What gets serialized is a DataEventControlImpl built from the given control, not
				// the given object itself.
				out.writeObject(new DataEventControlImpl(original));
				out.close();
			} catch (IOException e) {
				throw new IllegalArgumentException("Could not save DataEventControl to database: "+e);
			}
			ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
			addStmt.setBinaryStream(4, in, bytes.size());
			addStmt.executeUpdate();
		} finally {
			addStmt.close();
		}
	}

	private DataEventControl loadDataEventControl(java.sql.Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(
					"SELECT STATE_VALUE FROM "+schemaQualifier+"PDF_HA_STATE WHERE RECORD_TYPE = ? AND STATE_ID = ?");
			stmt.setString(1, Driver.class.getName());
			stmt.setString(2, DataEventControl.class.getName());
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			InputStream bytes = rs.getBinaryStream(1);
			if (bytes == null)
				return null;
			try {
				// Reads the bytes without GZIP, matching the format written by
				// saveDataEventControl.
				ObjectInputStream in = new ObjectInputStream(bytes);
				try {
					return (DataEventControl)in.readObject();
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("The database contained an invalid DataEventControl: "+e);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("The database contained an invalid DataEventControl: "+e);
			}
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}
	
	static void logError(String message) {
		System.err.println(message);
	}
	
	static void logWarning(String message) {
		System.err.println(message);
	}
	
	/**
	 * Creates a transacted Session on the shared JMS connection.
	 * @return Session
	 * @throws JMSException
	 */
    public synchronized static Session createSession() throws JMSException {
    	// The factory is set only by a connect that found a stored factory row.
    	if (factory == null)
    		throw new IllegalStateException("Missing JMS connection information in PDF_HA_STATE table.");
    	// One JMS connection is created lazily and shared by all sessions. The synchronized method
    	// keeps two callers from each creating one.
    	if (jmsConnection == null) 
    		jmsConnection = factory.createConnection();
    	// Every session is transacted, so its work takes effect only when the session commits.
    	return jmsConnection.createSession(true, Session.SESSION_TRANSACTED);
    }
	
	/**
	 * Shared by every instance and guarded by Driver.class. It is assigned only once, when the
	 * first load returns a factory.
	 */
	private static ConnectionFactory factory;
	private static Connection jmsConnection;
	/**
	 * Set on each connect before the load methods run. It is either empty or a schema name
	 * followed by a dot.
	 */
	private String schemaQualifier;
}
