package com.fenvoro.auth;

/**
 * MwbProfTargetType treats the creating user as the profile's owner.
 */
public interface MwbProfPrivilegeTarget extends PrivilegeTarget {

  /**
   * @return the user who created the profile
   */
  String getCreateUser();
}
