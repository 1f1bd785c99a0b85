/*
 * Checks DataEventList's text encoding and its handling of deleted orders, the newer-wins rule for
 * the saved control, the string form of the JMS factory, DxStatement.isSelect and the driver's
 * error for an unknown sub-URL. Only the control test needs a database and only the factory test
 * needs a broker; the rest run purely in memory.
 */
package com.fenvoro.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DataRulesTest {

    @Test
    void encodeAndDecode() {
        Map keys = new HashMap();
        // The value mixes newline, tab, backslash, carriage return and equals, all of which must
        // survive the round trip unchanged.
        keys.put("TEXT", "a\nb\tc\\d\re=f");
        // A null key value is expected to come back as an empty string.
        keys.put("EMPTY", null);
        StringBuffer body = new StringBuffer();
        DataEventList.encode(body, "T1", DataEventList.UPDATE_OPERATION, keys);
        // Appends a second event that holds only the table and the FLUSH operation.
        DataEventList.encodeReset(body, "T2");

        List maps = DataEventList.decode(body.toString());
        assertEquals(2, maps.size());
        assertEquals(Map.of(DataEventList.TABLE, "T1", DataEventList.OPERATION, "update", "TEXT", "a\nb\tc\\d\re=f", "EMPTY", ""),
                maps.get(0));
        assertEquals(Map.of(DataEventList.TABLE, "T2", DataEventList.OPERATION, DataEventList.FLUSH_OPERATION), maps.get(1));
    }

    @Test
    void deletedOrderHoldsBackDeletesOfItsChildren() {
        DataEventList list = new DataEventList();
        // Moving order 9 to DELETED holds back deletes of its four child tables for order 9. A
        // TS_FILL delete for order 8 and a CS_POSITION delete still get queued, and the order
        // update itself is not queued.
        list.addDataEvent("TS_ORDER", "update", Map.of("ORDER_ID", "9", "STATUS", "OPEN", "NEW.STATUS", "DELETED"));
        for (String child : new String[] { "TS_TAX_LOT_ALLOC", "CSM_COLLATERAL", "TS_FILL", "TS_PLACEMENT" })
            list.addDataEvent(child, "delete", Map.of("ORDER_ID", "9"));
        list.addDataEvent("TS_FILL", "delete", Map.of("ORDER_ID", "8"));
        list.addDataEvent("CS_POSITION", "delete", Map.of("ORDER_ID", "9"));
        assertEquals(Set.of("TS_FILL", "CS_POSITION"), list.messageContents.keySet());
        assertFalse(list.messageContents.containsKey("TS_ORDER"));

        // Once the order itself is deleted, deletes of its children are published again.
        list.addDataEvent("TS_ORDER", "delete", Map.of("ORDER_ID", "9"));
        list.addDataEvent("TS_TAX_LOT_ALLOC", "delete", Map.of("ORDER_ID", "9"));
        assertTrue(list.messageContents.containsKey("TS_TAX_LOT_ALLOC"));
    }

    @Test
    void savedControlIsReplacedOnlyByANewerOne() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:state", "SA", "")) {
            DataEventsTest.createTables(conn);
            Timestamp t1 = Timestamp.valueOf("2020-01-01 00:00:00");
            Timestamp t2 = Timestamp.valueOf("2021-01-01 00:00:00");
            Timestamp t3 = Timestamp.valueOf("2022-01-01 00:00:00");
            // With t1 earlier than t2 and t2 earlier than t3: saving t2 and then t1 keeps t2, and
            // saving t3 replaces it, leaving one row each time.
            Driver.saveDataEventControl(conn, new DataEventsTest.Control(t2));
            Driver.saveDataEventControl(conn, new DataEventsTest.Control(t1));
            assertEquals(List.of(t2), stored(conn));
            Driver.saveDataEventControl(conn, new DataEventsTest.Control(t3));
            assertEquals(List.of(t3), stored(conn));
        }
    }

    /**
     * Reads every saved LAST_UPD_DATE, so a duplicate row would show up as a second entry.
     */
    static List<Timestamp> stored(Connection conn) throws SQLException {
        ResultSet rs = conn.createStatement().executeQuery("SELECT LAST_UPD_DATE FROM PDF_HA_STATE");
        List<Timestamp> result = new ArrayList<>();
        while (rs.next())
            result.add(rs.getTimestamp(1));
        return result;
    }

    @Test
    void decodeFactory() throws Exception {
        String url = "vm://rules?broker.persistent=false&broker.useJmx=false";
        // The encoded form is the versioned prefix, then the cluster, URL and backup URL, with the
        // null backup written as the text "null". Decoding it yields a JxConnection on a broker
        // created by the vm URL.
        String encoded = JxConnectionFactory.encodeFactory("C1", url, null);
        assertEquals("JxConnectionFactory:1 C1 " + url + " null", encoded);
        javax.jms.Connection connection = JxConnectionFactory.decodeFactory(encoded).createConnection();
        assertTrue(connection instanceof JxConnection);
        connection.close();

        // Decoding rejects a blank string, a version other than 1 and a missing backup URL, each
        // with its own message.
        assertEquals("Missing version information",
                assertThrows(IllegalArgumentException.class, () -> JxConnectionFactory.decodeFactory(" ")).getMessage());
        assertEquals("Invalid version: JxConnectionFactory:2",
                assertThrows(IllegalArgumentException.class, () -> JxConnectionFactory.decodeFactory("JxConnectionFactory:2 C1 u b")).getMessage());
        assertEquals("Missing backupUrl.",
                assertThrows(IllegalArgumentException.class, () -> JxConnectionFactory.decodeFactory("JxConnectionFactory:1 C1 u")).getMessage());
    }

    @Test
    void isSelect() {
        // Built with nulls, since isSelect looks only at the text.
        DxStatement stmt = new DxStatement(null, null);
        // Leading spaces and any letter case are accepted, but a leading tab, a truncated keyword
        // or an UPDATE is not.
        assertTrue(stmt.isSelect("  SeLeCt 1"));
        assertFalse(stmt.isSelect("\tselect 1"));
        assertFalse(stmt.isSelect("sel"));
        assertFalse(stmt.isSelect("update T set A = 1"));
    }

    @Test
    void unmappedSubUrl() {
        // An unmapped sub-URL such as nodb fails while loading the driver class.
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:crd:nodb:x"));
        assertTrue(e.getMessage().startsWith("Could not load driver class"), e.getMessage());
    }
}
