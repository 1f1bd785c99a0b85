/*
 * Adds nothing to the wrapped connection's behaviour, so that connection's JMS rules, such as when
 * a client ID may be set and when delivery starts, apply to callers unchanged; the cluster name is
 * only stored alongside it.
 */
package com.fenvoro.data;

import javax.jms.Connection;
import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;

/**
 * The JMS connection handed out by JxConnectionFactory. It belongs to the named broker cluster and
 * passes every call on to the wrapped connection.
 */
public class JxConnection implements Connection {

    /**
     * The wrapped connection, which holds all state such as the client ID, the exception listener
     * and the started or stopped status; this object holds none of it.
     */
    private Connection connection;
    private String clusterName;

    public JxConnection(Connection connection, String clusterName) {
        this.connection = connection;
        this.clusterName = clusterName;
    }

    public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
        return connection.createSession(transacted, acknowledgeMode);
    }

    public String getClientID() throws JMSException {
        return connection.getClientID();
    }

    /**
     * JMS expects the client ID to be set right after the connection is created, before any other
     * use of it.
     */
    public void setClientID(String clientID) throws JMSException {
        connection.setClientID(clientID);
    }

    public ConnectionMetaData getMetaData() throws JMSException {
        return connection.getMetaData();
    }

    public ExceptionListener getExceptionListener() throws JMSException {
        return connection.getExceptionListener();
    }

    public void setExceptionListener(ExceptionListener listener) throws JMSException {
        connection.setExceptionListener(listener);
    }

    /**
     * Consumers on this connection's sessions receive no messages until start is called; stop
     * pauses delivery again.
     */
    public void start() throws JMSException {
        connection.start();
    }

    public void stop() throws JMSException {
        connection.stop();
    }

    /**
     * Closing the wrapped connection also closes its sessions, producers and consumers, as JMS
     * defines.
     */
    public void close() throws JMSException {
        connection.close();
    }

    public ConnectionConsumer createConnectionConsumer(Destination destination, String messageSelector,
            ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        return connection.createConnectionConsumer(destination, messageSelector, sessionPool, maxMessages);
    }

    public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subscriptionName,
            String messageSelector, ServerSessionPool sessionPool, int maxMessages) throws JMSException {
        return connection.createDurableConnectionConsumer(topic, subscriptionName, messageSelector, sessionPool,
                maxMessages);
    }
}
