/*
 * Takes a snapshot of another DataEventControl that can be serialized. The constructor reads the
 * source's cluster name, timestamp and, for each table, its trigger columns and topic, and stores
 * them in two maps keyed by table name. The getters then answer only from that snapshot.
 */
package com.fenvoro.data;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DataEventControlImpl implements DataEventControl, Serializable
{
    static final long serialVersionUID = -3830206663356112686L;

    private Timestamp createdTimestamp = null;
    private Map triggersByTable = new HashMap();
    private Map topicByTable = new HashMap();
    private String clusterName;

    public DataEventControlImpl(DataEventControl that)
    {
        createdTimestamp = that.getCreatedTimestamp();
        clusterName = that.getClusterName();
        for (Iterator iterator = that.getTableNames().iterator(); iterator.hasNext();)
        {
            final String tableName = (String)iterator.next();
            final Set triggers = that.getUpdateTriggers(tableName);

            // The trigger set is copied into a new HashSet, so a null set from the source throws
            // NullPointerException here.
            triggersByTable.put(tableName, new HashSet(triggers));
            topicByTable.put(tableName, that.getTopicName(tableName));
        }
    }

    public String getClusterName()
    {
        return clusterName;
    }

    public Timestamp getCreatedTimestamp()
    {
        return createdTimestamp;
    }

    public Set getTableNames()
    {
        // Returns the map's live key set, so both maps always hold the same tables.
        return triggersByTable.keySet();
    }

    public Set getUpdateTriggers(String tableName)
    {
        // A table that was not in the source gives null.
        return (Set)triggersByTable.get(tableName);
    }

    public String getTopicName(String tableName)
    {
        return (String)topicByTable.get(tableName);
    }
}
