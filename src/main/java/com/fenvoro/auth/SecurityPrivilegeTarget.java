/*
 * Security target whose type code SecurityTargetType checks against the named class.
 */
package com.fenvoro.auth;

public interface SecurityPrivilegeTarget extends PrivilegeTarget {

    String getSecTypCd();

}
