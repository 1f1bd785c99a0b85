/*
 * Turns rows of a change-log table into data events. loadEvents runs one cached query, decodes the
 * old and new key/value strings of each row into a map, and adds one event per row to a shared
 * DataEventList. The prepared query is reused across calls until close() drops it.
 */
package com.fenvoro.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * The EventGenerator class is responsible for generating events from a table, using a specific WHERE clause.<br>
 * For each entry read, it adds an event to the DataEventList specified. Each event contains
 * - the name of the table as source, where the event happened;
 * - the operation <i>(insert/update/delete)</i>;
 * - the values of the row that was inserted/updated/deleted.
 */
public class EventGenerator {

    /**
     * Shared list that loadEvents clears and refills; clear() and getEventsCount() go straight to
     * it.
     */
    protected DataEventList eventHandler;
    protected PreparedStatement readStmt;
    /**
     * Appended raw after the table name; an empty string reads the whole table.
     */
    protected String whereClause;
    protected String tableName;
    protected Connection conn;

    public EventGenerator(Connection conn, DataEventList eventHandler, String tableName, String whereClause) {
        this.eventHandler = eventHandler;
        this.tableName = tableName;
        this.whereClause = whereClause;
        this.conn = conn;
    }

    public EventGenerator(Connection conn, DataEventList eventHandler, String whereClause) {
        // Uses the default event table name.
        this(conn, eventHandler, "PDF_DATA_EVENT", whereClause);
    }

    public PreparedStatement getStatement() throws SQLException {
        if (readStmt == null) {
            // Prepared once on first use and reused by every later loadEvents call.
            readStmt = conn.prepareStatement("SELECT TABLE_NAME, OPERATION, OLD_KEYS, OLD_VALUES, NEW_KEYS, NEW_VALUES, CHANGE_TIME FROM " + tableName + " " + whereClause);
        }
        return readStmt;
    }

	public Timestamp loadEvents() throws SQLException {
		Timestamp last = null;
        try {
        	// Cleared first, so after a call the list holds exactly the rows this query returned.
        	eventHandler.clear();
	    	ResultSet rs = getStatement().executeQuery();
	    	try {
				while (rs.next()) {
					String tableName = rs.getString(1);
					String operation = rs.getString(2);
					if (operation != null)
						operation = operation.toLowerCase();
					String oldKeys = rs.getString(3);
					String oldValues = rs.getString(4);
					String newKeys = rs.getString(5);
					String newValues =rs.getString(6);
					Timestamp changeTime = rs.getTimestamp(7);

					// Construct a map from the name=value pairs
					Map map = null;
					if (DataEventList.DELETE_OPERATION.equals(operation)) {
					    map = addValues(map,oldKeys);
					    map = addValues(map,oldValues);
					} else if (DataEventList.INSERT_OPERATION.equals(operation)) {
					    map = addValues(map,newKeys);
					    map = addValues(map,newValues);
					} else {
					    map = eventHandler.makeUpdateMap(map,
					        addValues(null,oldKeys),
					        addValues(null,newKeys));
					    map = eventHandler.makeUpdateMap(map,
					        addValues(null,oldValues),
					        addValues(null,newValues));
					}
					eventHandler.addDataEvent(tableName, operation, map);
					// Keeps the latest CHANGE_TIME seen; the method returns null when the query
					// yields no rows.
					if (last == null || last.before(changeTime)) {
					    last = changeTime;
					}
				}
			} finally {
				// Close errors are ignored, so they cannot hide the result or the error being
				// thrown.
				try { rs.close(); } catch(SQLException e) {}
			}
            return (last);
        } catch (SQLException err) {
            throw new SQLException("Unable to load events from " + tableName, err);
        }
    }

    public void close() {
        try {
            if (readStmt != null) {
            	readStmt.close();
            }
            // Nulling the statement makes the next getStatement prepare a fresh one.
            readStmt = null;
        } catch (SQLException err) {
        }
    }

    /**
     * Adds the name=value pairs, separated by 0x01 characters, to the map.
     */
    private Map addValues(Map map, String pairs) {
        // Parses with a two-state scan and never returns null. Example: "ID=7", 0x01, "NAME=Bo"
        // gives ID→7 and NAME→Bo. A later pair with the same name overwrites the earlier one.
        if (map == null)
            map = new HashMap();
        if (pairs != null && pairs.length() != 0) {
            final int NAME = 1;
            final int VALUE = 2;
            int state = NAME;
            int idx = 0;
            StringBuilder name = new StringBuilder();
            StringBuilder value = new StringBuilder();
            while (idx < pairs.length()) {
                char cc = pairs.charAt(idx++);
                switch (state) {
                case NAME:
                    // Only the first '=' ends the name; later '=' characters become part of the
                    // value.
                    if (cc == '=') {
                            state = VALUE;
                    } else {
                        name.append(cc);
                    }
                        break;
                case VALUE:
                    if (cc == 0x01) {
                        map.put(name.toString(),value.toString());
                        name.setLength(0);
                        value.setLength(0);
                        state = NAME;
                    } else {
                        value.append(cc);
                    }
                        break;
                }
            }
            // The last pair has no 0x01 after it and is stored here. An empty name is dropped at
            // this point, though one before a 0x01 is stored under an empty key, and a name with
            // no '=' maps to an empty value.
            if (name.length() > 0) {
                map.put(name.toString(),value.toString());
            }
                return map;
        }
        return map;
    }

    public void clear() {
        eventHandler.clear();
    }
    
    public int getEventsCount() {
        return eventHandler.getEventsCount();
    }
}
