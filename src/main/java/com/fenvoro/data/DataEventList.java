package com.fenvoro.data;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
 * Convenience class for looking after the overhead of collecting and processing
 * notifications that are returned as the result of statement execution.
 */
public class DataEventList
{
    /**
     * The status value that indicates that the order is deleted.
     */
    public static final String DELETED_ORDER_STATUS = "DELETED";

    /** Where the name of the operation is found. */
    public static final String OPERATION = "DATA.OPERATION";

    /** Where the name of the table is to be found. */
    public static final String TABLE = "DATA.TABLE";

    /** Where the timestamp is to be found. */
    public static final String TIMESTAMP = "DATA.TIMESTAMP";

    /** The prefix for the new values of changed columns. */
    public static final String NEW_TAG = "NEW.";

    /** The operation for an inserted record. */
    public static final String INSERT_OPERATION = "insert";

    /** The operation for an updated record. */
    public static final String UPDATE_OPERATION = "update";

    /** The operation for an deleted record. */
    public static final String DELETE_OPERATION = "delete";

    /** Flush the information about a table. */
    public static final String FLUSH_OPERATION = "flush";

    /**
     * This is static, so one control is shared by every instance. While it is null, addEvents
     * records nothing and send cannot be used.
     */
    public static DataEventControl dataEventControl;

    private static Collection orderChildren;

    static
    {
        // Only the exact value "N" puts TS_ORDER_ALLOC in the list. When the property is unset or
        // has any other value, deletes of that table are always published.
        if ("N".equals(System.getProperty("com.fenvoro.alwaysPublishAllocDeletes")))
        {
            orderChildren = Arrays.asList(new String[] {"TS_ORDER_ALLOC", "TS_PLACEMENT", "TS_FILL", "TS_TAX_LOT_ALLOC", "CSM_COLLATERAL"});
        }
        else
        {
            orderChildren = Arrays.asList(new String[] {"TS_PLACEMENT", "TS_FILL", "TS_TAX_LOT_ALLOC", "CSM_COLLATERAL"});
        }
    }


    /**
     * Set the {@link DataEventControl}.
     *
     * @param dataEventControl The value to be set.
     */
    public static void setDataEventControl(final DataEventControl dataEventControl)
    {
        DataEventList.dataEventControl = dataEventControl;
    }

    /** The maximum size of a JMS message, expressed as 1023K characters. */
    protected static final int MAX_MESSAGE_SIZE = 1023 * 1024;

    /** The number of data records written into the sink. */
    protected int eventsCount;

    /**
     * The data is contained in the map using the table name as the key whilst the List matched to each key
     * is a list of buffers, each holding the encoded text of one message.
     */
    protected HashMap messageContents = new HashMap();

    /** Deleted order ids mapped to the time of deletion; entries older than three minutes are dropped. */
    private Map deletedOrders = new LinkedHashMap()
    {
        protected boolean removeEldestEntry(Map.Entry eldest)
        {
            // This runs only on a put and looks only at the eldest entry. At most one expired
            // order is dropped per put, and expired entries stay until the next put. An order
            // deleted at time t is dropped on the first put after t + 180000 ms.
            return ((Long)eldest.getValue()).longValue() + 3 * 60 * 1000L < System.currentTimeMillis();
        }
    };


    /**
     * Scan a result set and add entries to this list.
     *
     * @param conn The connection to the database.
     * @param statement The statement that was executed.
     * @param isRow If true then the next result is a row, otherwise it is a count.
     * @return The last update count returned by the statement.
     * @throws SQLException If the results cannot be processed.
     */
    public int buildMessage(final Connection conn, final Statement statement, boolean isRow) throws SQLException
    {
        List deletedList = new ArrayList();
        List insertedList = new ArrayList();
        boolean loggedTrace = false;
        int lastCount = 0;
        String table = null;
        final QueryPlanLog queryPlanLog = QueryPlanLog.getInstance();

        final int INITIAL = 0, DELETED = 1, INSERTED = 2, DONE = 3, LOOKING = 4;
        int state = INITIAL;

        // This walks every result of the statement. The loop ends only when there is no result set
        // and the update count is -1.
        while (true)
        {
            if (!isRow)
            {
                final int c = statement.getUpdateCount();
                if (c == -1)
                {
                    break;
                }

                lastCount = c;
            }
            else
            {
                final ResultSet rs = statement.getResultSet();
                try
                {
                    final ResultSetMetaData rsmd = rs.getMetaData();
                    final int columns = rsmd.getColumnCount();

                    if (queryPlanLog != null && queryPlanLog.isQueryPlan(columns, rsmd))
                    {
                        // A query plan result set is logged and does not move the state machine.
                        queryPlanLog.logQueryPlan(conn, rs, null, "{unknown}");
                    }
                    else switch (state)
                    {
                        case INITIAL:
                        case LOOKING:
                            {
                                // In INITIAL or LOOKING, only the first row is read. A "CRTS" row
                                // names the table in column 2. The next result set holds the
                                // deleted rows and the one after holds the inserted rows.
                                if (rs.next())
                                {
                                    final Object object = rs.getObject(1);
                                    if (object instanceof String)
                                    {
                                        if (object.equals("CRTS"))
                                        {
                                            table = rs.getString(2);
                                            state = DELETED;
                                            deletedList.clear();
                                            insertedList.clear();
                                            break;
                                        }
                                        else if (!loggedTrace && object.equals("CRTS_LOGIT"))
                                        {
                                            try
                                            {
                                                // The exception is thrown and caught only to capture
                                                // a stack trace. The warning is logged at most once
                                                // per call. The default logWarning passes on only
                                                // the message.
                                                throw new Exception("CRTS_LOGIT");
                                            }
                                            catch (Exception e)
                                            {
                                                logWarning(rs.getString(2), e);
                                                loggedTrace = true;
                                            }
                                        }
                                    }
                                }
                                break;
                            }

                        case DELETED:
                            {
                                while (rs.next())
                                {
                                    final HashMap map = new HashMap();
                                    for (int i = 1; i <= columns; i++)
                                    {
                                        final Object name = rsmd.getColumnName(i);
                                        // Each row becomes a map of column name to string value.
                                        // If two columns share a name, the later column wins.
                                        map.put(name, rs.getString(i));
                                    }
                                    deletedList.add(map);
                                }

                                // The state moves on even when there were no rows, so an empty
                                // deleted set still pairs with the next result set.
                                state = INSERTED;
                                break;
                            }

                        case INSERTED:
                            {
                                while (rs.next())
                                {
                                    final HashMap map = new HashMap();
                                    for (int i = 1; i <= columns; i++)
                                    {
                                        final Object name = rsmd.getColumnName(i);
                                        map.put(name, rs.getString(i));
                                    }
                                    insertedList.add(map);
                                }

                                // Events are added only once both sets are read. If the results
                                // end before the inserted set arrives, nothing is added for that
                                // table.
                                addEvents(insertedList, deletedList, table);
                                state = LOOKING;
                                break;
                            }
                    }
                }
                finally
                {
                    rs.close();
                }
            }

            // True means the next result is a result set. False means it is an update count or the
            // end.
            isRow = statement.getMoreResults();
        }

        // This is the last update count that was not -1, or 0 if the statement returned none.
        return lastCount;
    }

    /**
     * Log a warning.
     *
     * @param message The message
     * @param e The exception.
     */
    protected void logWarning(String message, Exception e)
    {
        Driver.logWarning(message);
    }

    /**
     * Build the event list
     *
     * @param insertedList The new data.
     * @param deletedList The old data.
     * @param table The name of the table.
     */
    public void addEvents(List insertedList, List deletedList, String table)
    {
        if (dataEventControl == null)
        {
            return;
        }

        final Set triggers = dataEventControl.getUpdateTriggers(table);
        // A table with no trigger entry is not watched.
        if (triggers == null)
        {
            return;
        }

        // If both lists are empty, no event is added.
        if (insertedList.size() == 0)
        {
            for (final Iterator iterator = deletedList.iterator(); iterator.hasNext();)
            {
                final Map map = (Map)iterator.next();

                addDataEvent(table, DELETE_OPERATION, map);
            }
        }
        else if (deletedList.size() == 0)
        {
            for (final Iterator iterator = insertedList.iterator(); iterator.hasNext();)
            {
                final Map map = (Map)iterator.next();

                addDataEvent(table, INSERT_OPERATION, map);
            }
        }
        else
        {
            // Rows are paired by position, so insertedList must hold at least as many rows as
            // deletedList. Inserted rows past that count produce no event.
            final int length = deletedList.size();
            for (int i = 0; i < length; i++)
            {
                final Map before = (Map)deletedList.get(i);
                final Map after = (Map)insertedList.get(i);

                // An empty trigger set means every paired row produces an update event.
                if (triggers.size() > 0)
                {
                    boolean triggerChanged = false;

                    for (final Iterator iterator = triggers.iterator(); iterator.hasNext();)
                    {
                        final String trigger = (String)iterator.next();
                        final String bv = (String)before.get(trigger);
                        final String av = (String)after.get(trigger);

                        // Two nulls count as equal, so a trigger column that stays null does not
                        // fire.
                        triggerChanged = ! equals(av, bv);
                        if (triggerChanged)
                        {
                            break;
                        }
                    }

                    if (!triggerChanged)
                    {
                        continue;
                    }
                }

                // For example, before {ID=1, QTY=5} and after {ID=1, QTY=7} give {ID=1, QTY=5,
                // NEW.QTY=7}.
                final Map map = makeUpdateMap(null, before, after);

                addDataEvent(table, UPDATE_OPERATION, map);
            }
        }
    }

    private boolean equals(String left, String right)
    {
        if (left == null)
        {
            return right == null;
        }
        else
        {
            return left.equals(right);
        }
    }

    /**
     * Add a notification
     *
     * @param table The table in question.
     * @param operation The operation to be performed.
     * @param keys Field values mapped using column names from metadata.
     * @see #UPDATE_OPERATION
     * @see #INSERT_OPERATION
     * @see #DELETE_OPERATION
     */
    public synchronized void addDataEvent(String table, String operation, Map keys)
    {
        // Every call is counted, including order deletes that are only recorded and child deletes
        // that are skipped.
        eventsCount++;

        // NEW.STATUS is present only when an update changed STATUS. An order moved to DELETED is
        // remembered here and is not encoded into any message.
        if ("TS_ORDER".equals(table) && DELETED_ORDER_STATUS.equals(keys.get(NEW_TAG + "STATUS")))
        {
            deletedOrders.put(keys.get("ORDER_ID"), new Long(System.currentTimeMillis()));
        }
        else
        {
            // A delete of an order child whose order was recently deleted is ignored.
            if (!DELETE_OPERATION.equals(operation) || !orderChildren.contains(table) || !deletedOrders.containsKey(keys.get("ORDER_ID")))
            {
                List messageList = (List)messageContents.get(table);
                if (messageList == null)
                {
                    messageList = new ArrayList();
                    messageList.add(new StringBuffer());

                    messageContents.put(table, messageList);
                }

                StringBuffer body = (StringBuffer)messageList.get(messageList.size() - 1);
                // The size is checked before appending, so a buffer can go over the limit by one
                // record. A buffer of 1048000 characters is over 1047552, so the next record
                // starts a new buffer.
                if (body.length() > MAX_MESSAGE_SIZE)
                {
                    body = new StringBuffer();
                    messageList.add(body);
                }

                encode(body, table, operation, keys);
            }

            if (DELETE_OPERATION.equals(operation) && "TS_ORDER".equals(table))
            {
                // Removing the order means later deletes of its children are published again.
                deletedOrders.remove(keys.get("ORDER_ID"));
            }
        }
    }

    /**
     * Return true if the list is empty.
     *
     * @return True if the list if empty.
     */
    public synchronized boolean isEmpty()
    {
        return messageContents.isEmpty();
    }

    /**
     * Encode a reset.
     *
     * @param body A buffer.
     * @param table The name of the table to add the notifications for.
     */
    public static void encodeReset(final StringBuffer body, final String table)
    {
        // A flush record holds only the table and the operation. The blank line ends it just as it
        // ends any record.
        body.append(TABLE).append("=").append(table).append('\n');
        body.append(OPERATION).append("=").append(FLUSH_OPERATION).append('\n');
        body.append('\n');
    }

    /**
     * Encode an update message that will allow the buffer to be parsed by {@link #decode(String)}.
     *
     * @param body The buffer to append it to.
     * @param table The table in question.
     * @param operation The operation to be performed.
     * @param keys Field values mapped using column names from metadata.
     * @see #UPDATE_OPERATION
     * @see #INSERT_OPERATION
     * @see #DELETE_OPERATION
     */
    public static void encode(final StringBuffer body, final String table, final String operation, final Map keys)
    {
        // A record is a series of name=value lines followed by a blank line. For example:
        // "DATA.TABLE=T\nDATA.OPERATION=insert\nID=7\n\n".
        body.append(TABLE).append("=").append(table).append('\n');
        body.append(OPERATION).append("=").append(operation).append('\n');

        for (final Iterator iterator = keys.entrySet().iterator(); iterator.hasNext();)
        {
            final Map.Entry entry = (Map.Entry)iterator.next();

            // Names are written without escaping, so a name must not contain '=' or a newline if
            // it is to decode correctly.
            body.append(entry.getKey()).append("=");

            final String value = (String)entry.getValue();
            // A null value is written as an empty value, and decode returns it as "" rather than
            // null.
            if (value != null)
            {
                for (int i=0, length=value.length(); i<length; i++)
                {
                    final char cc = value.charAt(i);

                    switch (cc)
                    {
                        case '\r':
                        {
                            body.append("\\r");
                            break;
                        }

                        case '\n':
                        {
                            body.append("\\n");
                            break;
                        }

                        case '\t':
                        {
                            body.append("\\t");
                            break;
                        }

                        case '\\':
                        {
                            // The backslash is doubled so that decode can tell a literal backslash
                            // from the start of an escape.
                            body.append("\\\\");
                            break;
                        }

                        default:
                        {
                            body.append(cc);
                            break;
                        }
                    }
                }
            }

            body.append('\n');
        }

        body.append('\n');
    }

    /**
     * Construct the respective maps from the supplied message.
     *
     * @param message The encoded message, may be null.
     * @return A list of maps of String keys to String values.
     */
    public static List decode(String message)
    {
        if (message == null)
        {
            return null;
        }

        // One map is added for each blank line. A record that is not followed by a blank line is
        // not returned.
        final List result = new ArrayList();
        Map current = null;

        final int length = message.length();
        final StringBuffer name = new StringBuffer();
        final StringBuffer value = new StringBuffer();
        final int IN_NAME = 0, IN_VALUE = 1, ESCAPE = 2;
        int state = IN_NAME;

        for (int i = 0; i < length; i++)
        {
            final char cc = message.charAt(i);

            switch (state)
            {
                case IN_NAME:
                {
                    // Only the first '=' ends the name, so later '=' characters belong to the
                    // value.
                    if (cc == '=')
                    {
                        state = IN_VALUE;
                    }
                    else if (cc == '\n')
                    {
                        // Blank line
                        result.add(current);
                        // A blank line with no name=value pairs before it adds null to the result.
                        current = null;
                        state = IN_NAME;
                    }
                    else
                    {
                        name.append(cc);
                    }
                    break;
                }

                case IN_VALUE:
                {
                    if (cc == '\n')
                    {
                        // End of value
                        if (current == null)
                        {
                            current = new HashMap(8);
                        }
                        current.put(name.toString(), value.toString());
                        name.setLength(0);
                        value.setLength(0);
                        state = IN_NAME;
                    }
                    else if (cc == '\\')
                    {
                        state = ESCAPE;
                    }
                    else
                    {
                        value.append(cc);
                    }
                    break;
                }

                case ESCAPE:
                {
                    switch (cc)
                    {
                        case 'r':
                        {
                            value.append('\r');
                            break;
                        }

                        case 'n':
                        {
                            value.append('\n');
                            break;
                        }

                        case 't':
                        {
                            value.append('\t');
                            break;
                        }

                        default:
                        {
                            // Any other escaped character is kept as it is, which turns a doubled
                            // backslash back into one.
                            value.append(cc);
                            break;
                        }
                    }

                    state = IN_VALUE;
                    break;
                }
            }
        }

        // An empty message gives an empty list.
        return result;
    }

    /**
     * Create the keys for an update
     *
     * @param result May be null.
     * @param before Old values.
     * @param after New values.
     * @return Updated map.
     */
    public Map makeUpdateMap(Map result, final Map before, final Map after)
    {
        if (result == null)
        {
            result = new HashMap();
        }

        // Every old value is kept under its own name. NEW. entries are added only for columns
        // present in after whose value changed. Columns found only in after are ignored.
        for (final Iterator iterator = before.entrySet().iterator(); iterator.hasNext();)
        {
            final Map.Entry entry = (Map.Entry)iterator.next();
            final String name = (String)entry.getKey();
            final String value = (String)entry.getValue();

            result.put(name, value);

            if (after != null && after.containsKey(name))
            {
                final String newValue = (String)after.get(name);
                if (!same(value, newValue))
                {
                    result.put(NEW_TAG + name, newValue);
                }
            }
        }

        return result;
    }

    /**
     * Send the events
     *
     * @param session The session to use.
     * @param producer The producer to use.
     * @exception JMSException If an exception occurs sending the current JMS session.
     */
    public synchronized void send(final Session session, final MessageProducer producer) throws JMSException
    {
        for (final Iterator iterator = messageContents.entrySet().iterator(); iterator.hasNext();)
        {
            final Map.Entry message = (Map.Entry)iterator.next();
            if (message == null)
            {
                continue;
            }

            // A table with no topic is skipped, but its buffers are still discarded below.
            String topicName = dataEventControl.getTopicName((String)message.getKey());
            if (topicName == null)
            {
                continue;
            }

            final String clusterName = dataEventControl.getClusterName();
            if (clusterName != null)
            {
                // For example, cluster "C1" and topic "ORDERS" give the topic "C1.ORDERS".
                topicName = clusterName + "." + topicName;
            }

            final Topic topic = session.createTopic(topicName);

            final List messageList = (List)message.getValue();

            for (final Iterator messageIterator = messageList.iterator(); messageIterator.hasNext();)
            {
                final StringBuffer buffer = (StringBuffer)messageIterator.next();
                final TextMessage msg = session.createTextMessage(buffer.toString());
                // Each buffer is sent as one text message, in the order the buffers were filled.
                producer.send(topic, msg);
            }
        }

        // This is reached only if every send succeeded. If a send throws, all contents are kept,
        // including buffers already sent.
        eventsCount = 0;
        messageContents.clear();
    }

    /**
     * Discard everything that has been tracked.
     */
    public synchronized void clear()
    {
        eventsCount = 0;
        messageContents.clear();
    }

    /**
     * Return true if the strings are the same. Take into account nulls.
     *
     * @param value First value.
     * @param newValue Second value
     * @return true if the values are the same.
     */
    private boolean same(final String value, final String newValue)
    {
        if (value == null)
        {
            return newValue == null;
        }
        else
        {
            return value.equals(newValue);
        }
    }

    public int getEventsCount()
    {
        return eventsCount;
    }
}
