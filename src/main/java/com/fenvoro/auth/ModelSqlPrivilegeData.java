/*
 * Holds one foreign-key string, fixed at construction, as the SQL privilege data for models.
 */
package com.fenvoro.auth;

public class ModelSqlPrivilegeData implements SqlPrivilegeData {

  private final String foreignKey;

  public ModelSqlPrivilegeData(String foreignKey) {
    this.foreignKey = foreignKey;
  }

  public String getForeignKey() {
    return foreignKey;
  }
}
