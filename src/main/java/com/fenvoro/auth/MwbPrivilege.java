package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

/**
 * Flat privileges with no required or implying privilege.
 */
public class MwbPrivilege implements Privilege {
  public final static TargetType TARGET
      = MwbTargetType.INSTANCE;

  /**
   * Must be declared before the constants below, because their constructors register into it.
   */
  private static HashMap values = new HashMap();

  /**
   * This privilege allows users to allocate any investment (cash inflow)
   * and execute any trades that either increase or divest the total equity
   * exposure (including cash) of our managed assets.
   */
  public final static MwbPrivilege ASSET_ALLOC
      = new MwbPrivilege("ASSET_ALLOC");
  
  /**
   * This privilege allows users to add to and subtract from specific sectors
   * exposures on our managed assets.
   */
  public final static MwbPrivilege INVEST_DIVEST =
    new MwbPrivilege("INVEST_DIVEST");

  private String name;

  public MwbPrivilege(String name) {
    this.name = name;
    // A later privilege with the same name replaces the earlier one for valueOf lookups.
    values.put(name, this);
  }

  public TargetType getTargetType() {
    return MwbTargetType.INSTANCE;
  }

  public String toString() {
    return name;
  }

  public static MwbPrivilege valueOf(String name) {
    MwbPrivilege result = (MwbPrivilege)values.get(name);
    if (result == null)
      throw new IllegalArgumentException();
    return result;
  }

  public static MwbPrivilege[] values() {
    Collection collection = values.values();
    // The array follows HashMap iteration order, not declaration order.
    return (MwbPrivilege[])collection.toArray(
        new MwbPrivilege[collection.size()]);
  }

  public Privilege getRequired() {
    return null;
  }

  public Privilege getImpliedBy() {
    return null;
  }

}
