/*
 * Resolves MwbPrivilege names for an operation-based target type, so grants on it match only the
 * target name "*".
 */
package com.fenvoro.auth;

public final class MwbTargetType extends OperationBasedTargetType {
  public final static MwbTargetType INSTANCE = new MwbTargetType();
	
  private MwbTargetType() { }

  public Privilege getPrivilege(String name) {
    return MwbPrivilege.valueOf(name);
  }
}
