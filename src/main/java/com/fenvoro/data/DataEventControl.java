package com.fenvoro.data;

import java.sql.Timestamp;
import java.util.Set;

/**
 * Describes which tables are watched for data events, which columns trigger an event and the topics the events
 * are published to.
 */
public interface DataEventControl
{
    /**
     * @return The name of the cluster or null.
     */
    public String getClusterName();

    /**
     * @return The timestamp.
     */
    public Timestamp getCreatedTimestamp();

    /**
     * @return All the names of tables being watched for event.
     */
    public Set getTableNames();

    /**
     * @param tableName The name of one of the tables returned by {@link #getTableNames()}.
     * @return The columns that trigger an event.
     */
    public Set getUpdateTriggers(String tableName);

    /**
     * @param tableName The name of one of the tables returned by {@link #getTableNames()}.
     * @return The name of the topic or null.
     */
    public String getTopicName(String tableName);
}
