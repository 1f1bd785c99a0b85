/*
 * Runs both change-capture paths end to end against one in-memory HSQLDB. In one, a stored
 * procedure returns CRTS, deleted and inserted result sets; in the other, a trigger writes rows
 * into PDF_DATA_EVENT. start brings up the broker, creates the tables, procedure and trigger,
 * stores the JMS factory and Control through Driver, and then subscribes to the C1.ORDERS and
 * C1.PARAMS topics. Each test changes data over a jdbc:crd:datadirect connection and reads exactly
 * one decoded event from the matching topic. Events must appear only after commit, carry old and
 * NEW. values, follow the trigger columns and be dropped on rollback.
 */
package com.fenvoro.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Both paths against one in-memory HSQLDB, reached through the stand-in drivers, and an ActiveMQ
 * broker in this JVM.
 */
class DataEventsTest {

    /**
     * Both system properties set in start point at this URL, so direct and crd connections share
     * one database.
     */
    static final String DATABASE = "jdbc:hsqldb:mem:crd";
    /**
     * With create=false the vm URL attaches to the broker named events that start launches,
     * instead of creating a new one.
     */
    static final String BROKER = "vm://events?create=false";

    static BrokerService broker;
    static javax.jms.Connection subscriber;
    static MessageConsumer orders, params;

    /** The caller's description of the watched tables. */
    static class Control implements DataEventControl {
        final Timestamp created;
        /**
         * For TS_ORDER only a STATUS change publishes. CSM_PARAMETER's set is empty, yet the
         * second test shows an update to it still publishes.
         */
        final Map<String, Set<String>> triggers = Map.of("TS_ORDER", Set.of("STATUS"), "CSM_PARAMETER", Set.of());
        /**
         * Topic names are prefixed with the cluster name, giving the C1.ORDERS and C1.PARAMS
         * topics the subscriber listens on.
         */
        final Map<String, String> topics = Map.of("TS_ORDER", "ORDERS", "CSM_PARAMETER", "PARAMS");

        Control(Timestamp created) { this.created = created; }
        public String getClusterName() { return "C1"; }
        /**
         * saveDataEventControl keeps a stored control unless the new timestamp is later, as
         * DataRulesTest shows, so each run passes the current time.
         */
        public Timestamp getCreatedTimestamp() { return created; }
        public Set getTableNames() { return triggers.keySet(); }
        public Set getUpdateTriggers(String tableName) { return triggers.get(tableName); }
        public String getTopicName(String tableName) { return topics.get(tableName); }
    }

    static void createTables(Connection conn) throws Exception {
        // The script is read from Driver's package and split on every semicolon, so a statement
        // containing one would break; blank pieces, such as the text after the last semicolon, are
        // skipped.
        try (InputStream in = Driver.class.getResourceAsStream("tables.sql"); Statement stmt = conn.createStatement()) {
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";"))
                if (!sql.isBlank())
                    stmt.execute(sql);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        broker = new BrokerService();
        broker.setBrokerName("events");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();

        // Both properties must be set before any crd connection is opened.
        System.setProperty("com.ddtek.jdbc.sybase.url", DATABASE);
        System.setProperty("com.ddtek.jdbc.oracle.url", DATABASE);
        try (Connection conn = DriverManager.getConnection(DATABASE, "SA", ""); Statement stmt = conn.createStatement()) {
            createTables(conn);
            stmt.execute("CREATE TABLE TS_ORDER (ORDER_ID INT PRIMARY KEY, STATUS VARCHAR(10), QTY INT)");
            // OLD_ORDER is emptied at each commit. The procedure copies the row about to change
            // into it so it can return that row as the deleted set.
            stmt.execute("CREATE GLOBAL TEMPORARY TABLE OLD_ORDER (ORDER_ID INT, STATUS VARCHAR(10), QTY INT) ON COMMIT DELETE ROWS");
            // As a Sybase trigger would: a CRTS row naming the table, the deleted rows, the inserted rows.
            stmt.execute("CREATE PROCEDURE SAVE_ORDER(IN P_ID INT, IN P_STATUS VARCHAR(10), IN P_QTY INT)"
                    + " MODIFIES SQL DATA DYNAMIC RESULT SETS 3 BEGIN ATOMIC"
                    + " DECLARE CRTS CURSOR WITH RETURN FOR SELECT 'CRTS', 'TS_ORDER' FROM (VALUES(0));"
                    + " DECLARE DELETED CURSOR WITH RETURN FOR SELECT * FROM OLD_ORDER;"
                    + " DECLARE INSERTED CURSOR WITH RETURN FOR SELECT * FROM TS_ORDER WHERE ORDER_ID = P_ID;"
                    + " DELETE FROM OLD_ORDER;"
                    + " INSERT INTO OLD_ORDER SELECT * FROM TS_ORDER WHERE ORDER_ID = P_ID;"
                    + " IF P_STATUS IS NULL THEN DELETE FROM TS_ORDER WHERE ORDER_ID = P_ID;"
                    + " ELSEIF EXISTS (SELECT * FROM OLD_ORDER) THEN UPDATE TS_ORDER SET STATUS = P_STATUS, QTY = P_QTY WHERE ORDER_ID = P_ID;"
                    + " ELSE INSERT INTO TS_ORDER VALUES (P_ID, P_STATUS, P_QTY);"
                    + " END IF;"
                    + " OPEN CRTS; OPEN DELETED; OPEN INSERTED; END");
            // As Oracle's triggers do: the change written into PDF_DATA_EVENT, values joined by character 1.
            stmt.execute("CREATE TABLE CSM_PARAMETER (NAME VARCHAR(10), VAL VARCHAR(10), NOTE VARCHAR(10))");
            stmt.execute("INSERT INTO CSM_PARAMETER VALUES ('A', '1', 'x')");
            // Writes the key and the other columns before and after the change, each as
            // NAME=value, with the non-key pairs joined by CHAR(1).
            stmt.execute("CREATE TRIGGER CSM_PARAMETER_UPD_LM AFTER UPDATE ON CSM_PARAMETER"
                    + " REFERENCING OLD ROW AS O NEW ROW AS N FOR EACH ROW"
                    + " INSERT INTO PDF_DATA_EVENT VALUES ('CSM_PARAMETER', 'UPDATE', 'NAME=' || O.NAME,"
                    + " 'VAL=' || O.VAL || CHAR(1) || 'NOTE=' || O.NOTE, 'NAME=' || N.NAME,"
                    + " 'VAL=' || N.VAL || CHAR(1) || 'NOTE=' || N.NOTE, CURRENT_TIMESTAMP)");
            // Exposes HSQLDB's trigger names under the name USER_TRIGGERS.
            stmt.execute("CREATE VIEW USER_TRIGGERS AS SELECT TRIGGER_NAME FROM INFORMATION_SCHEMA.TRIGGERS");

            // The broker must already be running here, because the factory's URL uses
            // create=false.
            Driver.initConnectionFactory(conn, new JxConnectionFactory("C1", BROKER, null));
            Driver.saveDataEventControl(conn, new Control(new Timestamp(System.currentTimeMillis())));
        }

        subscriber = new ActiveMQConnectionFactory(BROKER).createConnection();
        subscriber.start();
        Session session = subscriber.createSession(false, Session.AUTO_ACKNOWLEDGE);
        orders = session.createConsumer(session.createTopic("C1.ORDERS"));
        params = session.createConsumer(session.createTopic("C1.PARAMS"));
    }

    @AfterAll
    static void stop() throws Exception {
        subscriber.close();
        broker.stop();
    }

    static Map event(MessageConsumer consumer) throws Exception {
        // Waits up to ten seconds. A null message fails with "no event arrived", and each message
        // must decode to exactly one event.
        TextMessage message = (TextMessage) consumer.receive(10000);
        assertTrue(message != null, "no event arrived");
        List events = DataEventList.decode(message.getText());
        assertEquals(1, events.size());
        return (Map) events.get(0);
    }

    static Connection connect(String database) throws Exception {
        // For example, connect("sybase") opens jdbc:crd:datadirect:sybase:crd.
        return DriverManager.getConnection("jdbc:crd:datadirect:" + database + ":crd", "SA", "");
    }

    @Test
    void statementsPublishCommittedChanges() throws Exception {
        try (Connection conn = connect("sybase")) {
            assertTrue(conn instanceof DxConnection);
            conn.setAutoCommit(false);

            conn.createStatement().execute("CALL SAVE_ORDER(1, 'NEW', 5)");
            // A short receive that returns null shows that nothing was published before the
            // commit.
            assertNull(orders.receive(300), "sent before commit");
            conn.commit();
            Map inserted = event(orders);
            assertEquals("TS_ORDER", inserted.get(DataEventList.TABLE));
            assertEquals("insert", inserted.get(DataEventList.OPERATION));
            assertEquals("NEW", inserted.get("STATUS"));

            PreparedStatement prepared = conn.prepareStatement("CALL SAVE_ORDER(?, ?, ?)");
            prepared.setInt(1, 1);
            prepared.setString(2, "OPEN");
            prepared.setInt(3, 5);
            prepared.executeUpdate();
            conn.commit();
            Map updated = event(orders);
            assertEquals("update", updated.get(DataEventList.OPERATION));
            // The update event carries the old STATUS under the plain name and the new one under
            // NEW.STATUS.
            assertEquals("NEW", updated.get("STATUS"));
            assertEquals("OPEN", updated.get("NEW.STATUS"));

            // Only STATUS triggers an event.
            prepared.setInt(3, 9);
            // Only QTY changes here, from 5 to 9, and STATUS stays the same, so no event is
            // expected.
            prepared.execute();
            conn.commit();
            assertNull(orders.receive(300), "a change to no trigger column was sent");

            CallableStatement call = conn.prepareCall("{call SAVE_ORDER(?, ?, ?)}");
            call.setInt(1, 1);
            // A null status makes the procedure delete the row. The event carries the last stored
            // values, so QTY is the 9 from the previous call.
            call.setString(2, null);
            call.setInt(3, 0);
            call.execute();
            conn.commit();
            Map deleted = event(orders);
            assertEquals("delete", deleted.get(DataEventList.OPERATION));
            assertEquals("9", deleted.get("QTY"));

            // A rolled-back change is not sent with the next commit.
            call.setInt(1, 3);
            call.setString(2, "NEW");
            call.execute();
            conn.rollback();
            // The commit after the rollback has nothing pending, so nothing should be published.
            conn.commit();
            assertNull(orders.receive(300), "a rolled-back change was sent");

            // Switching autocommit on commits the pending change and sends it.
            conn.createStatement().executeUpdate("CALL SAVE_ORDER(2, 'NEW', 1)");
            conn.setAutoCommit(true);
            assertEquals("insert", event(orders).get(DataEventList.OPERATION));
            // With autocommit on, each statement publishes as soon as it runs.
            conn.createStatement().executeUpdate("CALL SAVE_ORDER(2, 'OPEN', 1)");
            assertEquals("update", event(orders).get(DataEventList.OPERATION));
        }
    }

    @Test
    void oracleTriggersPublishCommittedChanges() throws Exception {
        try (Connection conn = connect("oracle")) {
            conn.setAutoCommit(false);
            assertEquals(1, conn.createStatement().executeUpdate("UPDATE CSM_PARAMETER SET VAL = '2' WHERE NAME = 'A'"));
            assertNull(params.receive(300), "sent before commit");
            conn.commit();
            Map updated = event(params);
            assertEquals("CSM_PARAMETER", updated.get(DataEventList.TABLE));
            assertEquals("update", updated.get(DataEventList.OPERATION));
            assertEquals("1", updated.get("VAL"));
            assertEquals("2", updated.get("NEW.VAL"));
            assertEquals("x", updated.get("NOTE"));
            // NOTE did not change, so the event is expected to hold its old value but no NEW.NOTE.
            assertEquals(null, updated.get("NEW.NOTE"));

            conn.createStatement().executeUpdate("UPDATE CSM_PARAMETER SET VAL = '3' WHERE NAME = 'A'");
            // Switching autocommit on commits the pending update, which publishes it.
            conn.setAutoCommit(true);
            assertEquals("3", event(params).get("NEW.VAL"));
        }
    }
}
