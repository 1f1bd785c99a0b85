/*
 * Group target contract; GroupTargetType matches row target names against getGrpCd.
 */
package com.fenvoro.auth;

public interface GroupPrivilegeTarget extends PrivilegeTarget {
    public String getGrpCd();
}
