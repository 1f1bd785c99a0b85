/*
 * Marker interface passed to the SQL-building methods of resource-based target types.
 */
package com.fenvoro.auth;

public interface SqlPrivilegeData {

}
