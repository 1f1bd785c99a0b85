/*
 * Defines the profile privileges VIEW and EDIT as named singletons kept in a static name map,
 * which MwbProfTargetType uses through valueOf to resolve stored names. EDIT names VIEW as its
 * requirement.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class MwbProfPrivilege implements Privilege {
  public static final TargetType TARGET = MwbProfTargetType.INSTANCE;

  /**
   * Declared before VIEW and EDIT because their constructors insert into it during class
   * initialization.
   */
  private static final HashMap values = new HashMap();

  /**
   * The privilege to view a profile.
   */
  public final static MwbProfPrivilege VIEW =
      new MwbProfPrivilege("VIEW", null);

  /**
   * The privilege to edit a profile.
   */
  public final static MwbProfPrivilege EDIT = new MwbProfPrivilege("EDIT",
      VIEW);

  private String name;
  private MwbProfPrivilege required;

  public MwbProfPrivilege(String name, MwbProfPrivilege required) {
    this.name = name;
    this.required = required;
    values.put(name, this);
  }

  public TargetType getTargetType() {
    return MwbProfTargetType.INSTANCE;
  }

  public String toString() {
    return name;
  }

  /**
   * An unknown name, including null, throws IllegalArgumentException rather than returning null.
   */
  public static MwbProfPrivilege valueOf(String name) {
    MwbProfPrivilege result = (MwbProfPrivilege) values.get(name);
    if (result == null) {
      throw new IllegalArgumentException();
    }
    return result;
  }

  public static MwbProfPrivilege[] values() {
    Collection collection = values.values();
    return (MwbProfPrivilege[]) collection
        .toArray(new MwbProfPrivilege[collection.size()]);
  }

  public Privilege getRequired() {
    return required;
  }

  public Privilege getImpliedBy() {
    return null;
  }
}
