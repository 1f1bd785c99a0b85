/*
 * Scenario target whose create user ScenarioTargetType treats as its owner.
 */
package com.fenvoro.auth;

public interface ScenarioPrivilegeTarget extends PrivilegeTarget {

    String getCreateUser();
    
}
