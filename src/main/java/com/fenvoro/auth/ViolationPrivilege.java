/*
 * Defines the privileges that apply to compliance violations as singleton constants, registered by
 * name in a static map as the class initializes. ViolationTargetType.getPrivilege resolves names
 * through valueOf, and only VIEW is decided by that type's prerequisite check.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

/**
 * A Privilege is right which may be granted to a Pear user giving them
 * permission to perform some operation on some TargetType.
 */
public class ViolationPrivilege implements Privilege {

   /**
    * Placed before the constants because their constructors write into it during class
    * initialization.
    */
   private static final HashMap values = new HashMap();

   public static final TargetType TARGET = ViolationTargetType.INSTANCE;

   private String name;

   public static final ViolationPrivilege VIEW =
         new ViolationPrivilege("VIEW", null);

   public static final ViolationPrivilege ALERT_CLOSE_NO_ACTION =
         new ViolationPrivilege("ALERT_CLOSE_NO_ACTION", null);

   public static final ViolationPrivilege ALERT_CLOSE_CORRECT =
         new ViolationPrivilege("ALERT_CLOSE_CORRECT", null);

   public static final ViolationPrivilege ALERT_NO_COMMENT =
         new ViolationPrivilege("ALERT_NO_COMMENT", null);

   public static final ViolationPrivilege WARN_CLOSE_NO_ACTION =
         new ViolationPrivilege("WARN_CLOSE_NO_ACTION", null);

   public static final ViolationPrivilege WARN_CLOSE_CORRECT =
         new ViolationPrivilege("WARN_CLOSE_CORRECT", null);

   public static final ViolationPrivilege WARN_NO_COMMENT =
         new ViolationPrivilege("WARN_NO_COMMENT", null);

   /**
    * Every constant passes null here, so getImpliedBy returns null for all of them.
    */
   private ViolationPrivilege impliedBy;

   /**
    * Private, so the set of violation privileges is fixed to the constants above.
    */
   private ViolationPrivilege(
         String name,
         ViolationPrivilege impliedBy
   ){
      this.name = name;
      this.impliedBy = impliedBy;
      values.put(name, this);
   }

   public TargetType getTargetType(){return ViolationTargetType.INSTANCE;}

   public String toString(){return name;}

   /**
    * Case-sensitive lookup; an unknown name throws IllegalArgumentException without a message.
    */
   public static ViolationPrivilege valueOf(String name){
      ViolationPrivilege result = (ViolationPrivilege)values.get(name);
      if (result == null) {throw new IllegalArgumentException();}
      return result;
   }

   /**
    * Returns a fresh array whose order follows the hash map, not the declaration order.
    */
   public static ViolationPrivilege[] values(){
      Collection collection = values.values();
      return (ViolationPrivilege[])
         collection.toArray(new ViolationPrivilege[collection.size()]);
   }

   public Privilege getRequired(){return null;}

   public Privilege getImpliedBy(){return impliedBy;}

}
