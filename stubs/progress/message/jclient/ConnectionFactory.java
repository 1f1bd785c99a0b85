/*
 * Stand-in for SonicMQ's client ConnectionFactory, which no package registry serves. It has only
 * the members that com.fenvoro.data.JxConnectionFactory calls and hands every connection on to
 * ActiveMQ's client (ActiveMQConnectionFactory).
 */
package progress.message.jclient;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ConnectionFactory implements javax.jms.ConnectionFactory {

    private boolean faultTolerant;
    private String[] connectionURLs = new String[0];
    private String defaultUser;

    public void setFaultTolerant(Boolean faultTolerant) {
        this.faultTolerant = Boolean.TRUE.equals(faultTolerant);
    }

    /**
     * Takes a comma-separated list of broker URLs.
     */
    public void setConnectionURLs(String urls) {
        connectionURLs = urls.split(",");
        for (int i = 0; i < connectionURLs.length; i++)
            connectionURLs[i] = connectionURLs[i].trim();
    }

    public void setDefaultUser(String defaultUser) {
        this.defaultUser = defaultUser;
    }

    public Connection createConnection() throws JMSException {
        return createConnection(null, null);
    }

    /**
     * A null user is replaced by the default user.
     */
    public Connection createConnection(String user, String password) throws JMSException {
        return new ActiveMQConnectionFactory(brokerURL()).createConnection(user == null ? defaultUser : user, password);
    }

    /**
     * Several URLs with fault tolerance on become one ActiveMQ failover URL; otherwise the first URL
     * is used alone.
     */
    private String brokerURL() throws JMSException {
        if (connectionURLs.length == 0 || connectionURLs[0].length() == 0)
            throw new JMSException("No connection URLs set.");
        if (!faultTolerant || connectionURLs.length == 1)
            return connectionURLs[0];
        return "failover:(" + String.join(",", connectionURLs) + ")";
    }
}
