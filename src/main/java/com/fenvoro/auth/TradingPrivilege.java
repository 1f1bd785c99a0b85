/*
 * Defines the fixed set of trading privileges as singleton constants, each registered by name in a
 * shared map as the class initializes. The map lets stored privilege names be turned back into
 * instances through valueOf and TradingTargetType.getPrivilege.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

/**
 * A Privilege is right which may be granted to a Pear user giving them
 * permission to perform some operation on some TargetType.
 */
public class TradingPrivilege implements Privilege {

   public static final TradingTargetType TARGET = TradingTargetType.INSTANCE;

   /**
    * Declared before the constants so the map already exists when their constructors run; moving
    * it below them would leave it null and fail class initialization.
    */
   private static HashMap values = new HashMap();

   public static final TradingPrivilege QKSEC_INP =
      new TradingPrivilege("QKSEC_INP", null);

   public static final TradingPrivilege FIX_RESET =
      new TradingPrivilege("FIX_RESET", null);

   public static final TradingPrivilege PROCESS_GENERICS =
         new TradingPrivilege("PROCESS_GENERICS", null);

   public static final TradingPrivilege PROGRAM_TRADING =
         new TradingPrivilege("PROGRAM_TRADING", null);

   public static final TradingPrivilege CROSS_ORDERS =
         new TradingPrivilege("CROSS_ORDERS", null);

   public static final TradingPrivilege EDIT_SWAP_ACCT =
         new TradingPrivilege("EDIT_SWAP_ACCT", null);

   public static final TradingPrivilege EDIT_SWAP_DEFINE =
         new TradingPrivilege("EDIT_SWAP_DEFINE", null);

   private String name;

   private TradingPrivilege impliedBy;

   /**
    * Private, so the constants are the only instances and reference comparison is enough to tell
    * privileges apart.
    */
   private TradingPrivilege(String name, TradingPrivilege impliedBy ){
      this.name = name;
      this.impliedBy = impliedBy;
      values.put(name, this);
   }

   public TargetType getTargetType(){return TradingTargetType.INSTANCE;}

   public String toString(){return name;}

   /**
    * The lookup is exact and case-sensitive; an unknown or null name throws
    * IllegalArgumentException with no message.
    */
   public static TradingPrivilege valueOf(String name){
      TradingPrivilege result = (TradingPrivilege)values.get(name);
      if (result == null) {throw new IllegalArgumentException();}
      return result;
   }

   /**
    * Builds a new array on each call, in the map's unspecified iteration order.
    */
   public static TradingPrivilege[] values(){
      Collection collection = values.values();
      return (TradingPrivilege[])
         collection.toArray(new TradingPrivilege[collection.size()]);
   }

   public Privilege getRequired(){return null;}

   public Privilege getImpliedBy(){return impliedBy;}

}
