/*
 * Marker interface for the objects checked; each target type casts it to its own subtype.
 */
package com.fenvoro.auth;

public interface PrivilegeTarget {
}
