/*
 * Exposes the model fields that ModelTargetType reads; its owner check uses getManager.
 */
package com.fenvoro.auth;

public interface ModelPrivilegeTarget extends PrivilegeTarget {
  long getModelId();
  String getManager();
  String getStatusCd();
}
