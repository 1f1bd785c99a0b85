package com.fenvoro.auth;

/**
 * Defines an abstract type of privilege target.
 *
 * <p>The operations privilege target type is defined for privileges that
 * are not protected by queries. The target itself is given in the form
 * of an asterisk.</p>
 */
public abstract class OperationBasedTargetType extends TargetType {

  public boolean isValidTargetName(String targetName) {
    return "*".equals(targetName);
  }

  public boolean matchTargetName(String currentUser, String targetNameType,
      String targetName, PrivilegeTarget target, Privilege privilege,
      PrivilegeValue value) throws AuthException {
    // The user, target, privilege and value are ignored. A grant either applies everywhere or does
    // not match.
    return "*".equals(targetName);
  }
}
