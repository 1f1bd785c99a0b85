/*
 * Group target holding the group code that GroupTargetType compares with row target names.
 */
package com.fenvoro.auth;

public class GroupName implements GroupPrivilegeTarget {

    private String grpCd;

    public GroupName (String grpCd) {
        this.grpCd = grpCd;
    }

    public String getGrpCd() {
        return grpCd;
    }
}
