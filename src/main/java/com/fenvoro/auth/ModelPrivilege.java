/*
 * Defines the model privileges as named singletons that register themselves in a shared name map,
 * so ModelTargetType can turn a stored privilege name back into an instance through valueOf. Each
 * privilege names the one it requires: EDIT requires VIEW, and DELETE and PUBLISH both require
 * EDIT.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class ModelPrivilege implements Privilege {
  public final static TargetType TARGET = ModelTargetType.INSTANCE;

  /**
   * Must stay declared above the constants, because each constructor puts itself into this map and
   * a map initialized later would still be null while VIEW is built.
   */
  private static HashMap values = new HashMap();

  /**
   * The privilege to view a model.
   */
  public final static ModelPrivilege VIEW = new ModelPrivilege("VIEW", null);

  /**
   * The privilege to edit a model.
   */
  public final static ModelPrivilege EDIT = new ModelPrivilege("EDIT", VIEW);

  /**
   * The privilege to delete a model.
   */
  public final static ModelPrivilege DELETE =
      new ModelPrivilege("DELETE", EDIT);

  /**
   * The privilege to publish a model.
   */
  public final static ModelPrivilege PUBLISH = 
      new ModelPrivilege("PUBLISH", EDIT);

  private String name;
  private ModelPrivilege required;

  /**
   * Registration is by name, so a second privilege built with an existing name replaces the first
   * in valueOf and values.
   */
  public ModelPrivilege(String name, ModelPrivilege required) {
    this.name = name;
    this.required = required;
    values.put(name, this);
  }

  public TargetType getTargetType() {
    return ModelTargetType.INSTANCE;
  }

  public String toString() {
    return name;
  }

  public static ModelPrivilege valueOf(String name) {
    ModelPrivilege result = (ModelPrivilege) values.get(name);
    if (result == null) {
      throw new IllegalArgumentException();
    }
    return result;
  }

  /**
   * The array follows HashMap iteration order, not declaration order.
   */
  public static ModelPrivilege[] values() {
    Collection collection = values.values();
    return (ModelPrivilege[]) collection.toArray(
        new ModelPrivilege[collection.size()]);
  }

  public Privilege getRequired() {
    return required;
  }

  public Privilege getImpliedBy() {
    return null;
  }
}
