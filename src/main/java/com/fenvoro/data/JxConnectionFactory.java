package com.fenvoro.data;

import java.io.Serializable;
import java.util.StringTokenizer;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

/**
 * JMS ConnectionFactory described by a cluster name and broker URLs. The underlying factory is
 * transient, so it is not serialized and is rebuilt on first use.
 */
public class JxConnectionFactory implements ConnectionFactory, Serializable {

    private transient ConnectionFactory factory;
    private String clusterName;
    private String primaryUrl;
    private String backupUrl;

    
    private static final String VERSION = "JxConnectionFactory:1";
    
    
    /**
     * Encodes a connection factory cluster name and URLs as a string
     * that can be turned back into a factory with decodeFactory().
     * @param clusterName - name of the message broker cluster.
     * @param primaryUrl - message broker URL of the primary database.
     * @param backupUrl - message broker URL of the backup database.
     */
    public static String encodeFactory(String clusterName, String primaryUrl, String backupUrl) {
	// The parts are space-separated, so values containing whitespace will not decode. A null
	// backup is written as "null". For example ("c", "u1", null) gives "JxConnectionFactory:1 c u1
	// null". An empty backup leaves only three tokens and fails decoding.
	return VERSION + " " + clusterName + " " + primaryUrl + " " + backupUrl;
    }
    
    /**
     * Decodes a string produced by encodeFactory() into a ConnectionFactory.
     */
    public static ConnectionFactory decodeFactory(String data) {
	// Runs of whitespace count as one separator, and tokens after the backup URL are ignored.
	StringTokenizer tokens = new StringTokenizer(data);
	if (!tokens.hasMoreTokens()) {
	    throw new IllegalArgumentException("Missing version information");
	}
	String version = tokens.nextToken();
	if (!VERSION.equals(version)) {
	    throw new IllegalArgumentException("Invalid version: " + version);
	}
	if (!tokens.hasMoreTokens()) {
	    throw new IllegalArgumentException("Missing cluster name.");
	}
	String clusterName = tokens.nextToken();

	if (!tokens.hasMoreTokens()) {
	    throw new IllegalArgumentException("Missing primaryUrl.");
	}
	String primaryUrl = tokens.nextToken();
	
	if (!tokens.hasMoreTokens()) {
	    throw new IllegalArgumentException("Missing backupUrl.");
	}
	String backupUrl = tokens.nextToken(); 
	if (backupUrl.equals("null"))
	    backupUrl = null;
	return new JxConnectionFactory(clusterName, primaryUrl, backupUrl);
	    
    }
    
    /**
     * Construct a connection factory reference.
     * @param clusterName - name of the message broker cluster.
     * @param primaryUrl - message broker URL of the primary database.
     * @param backupUrl - message broker URL of the backup database.
     */
    public JxConnectionFactory(String clusterName, String primaryUrl, String backupUrl) {
        this.clusterName = clusterName;
        this.primaryUrl = primaryUrl;
        this.backupUrl = backupUrl;
    }
     
    
    public Connection createConnection() throws JMSException {
        if (factory == null) {
            createFactory();
        }
	// Every connection is wrapped in JxConnection along with the cluster name.
	return new JxConnection(factory.createConnection(), clusterName);
    }
    
    public Connection createConnection(String user, String password) throws JMSException {
        if (factory == null) {
            createFactory();
        }
	return new JxConnection(factory.createConnection(user,password), clusterName);
    }

    private void createFactory() throws JMSException {
        progress.message.jclient.ConnectionFactory f = new progress.message.jclient.ConnectionFactory();
	f.setFaultTolerant(Boolean.TRUE);
	// A null or empty backup uses the primary URL alone. Otherwise both URLs are passed as one
	// comma-separated list.
	if (backupUrl != null && backupUrl.length() > 0) {
	    f.setConnectionURLs(primaryUrl + "," + backupUrl);
	} else {
	    f.setConnectionURLs(primaryUrl);
	}
	f.setDefaultUser("AnywhereServer");
	factory = f;
    }

}
