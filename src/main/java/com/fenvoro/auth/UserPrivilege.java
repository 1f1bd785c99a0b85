/*
 * Defines the six privileges that apply to user targets as singleton constants, registered by name
 * as the class initializes. Lookups by name go through valueOf, which UserTargetType.getPrivilege
 * delegates to.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

/**
 * A Privilege is right which may be granted to a Pear user giving them
 * permission to perform some operation on some TargetType.
 */
public class UserPrivilege implements Privilege {
   /**
    * Must stay above the constants: their constructors put into this map while the class
    * initializes.
    */
   private static final HashMap values = new HashMap();

   public static final TargetType TARGET = UserTargetType.INSTANCE;

   private String name;

   public static final UserPrivilege OWNRSHP_ASGN =
      new UserPrivilege("OWNRSHP_ASGN");

   public static final UserPrivilege ASGN_AS_TDR =
      new UserPrivilege("ASGN_AS_TDR");

   public static final UserPrivilege ASGN_AS_MGR =
      new UserPrivilege("ASGN_AS_MGR");

   public static final UserPrivilege ASGN_AS_OPS =
      new UserPrivilege("ASGN_AS_OPS");

   public static final UserPrivilege ASGN_AS_AUTH =
      new UserPrivilege("ASGN_AS_AUTH");

   public static final UserPrivilege VIEW =
      new UserPrivilege("VIEW");

   /**
    * Registering under the name means a second constant with the same name would replace the first
    * in the map.
    */
   private UserPrivilege(String name){
      this.name = name;
      values.put(name, this);
   }

   public TargetType getTargetType(){return UserTargetType.INSTANCE;}

   public String toString(){return name;}

   /**
    * Throws IllegalArgumentException, with no message, for a name not registered above.
    */
   public static UserPrivilege valueOf(String name){
      UserPrivilege result = (UserPrivilege)values.get(name);
      if (result == null) {throw new IllegalArgumentException();}
      return result;
   }

   public static UserPrivilege[] values(){
      Collection collection = values.values();
      return (UserPrivilege[])
         collection.toArray(new UserPrivilege[collection.size()]);
   }

   public Privilege getRequired(){return null;}

   /**
    * No user privilege is implied by another, so this is null for every instance.
    */
   public Privilege getImpliedBy(){return null;}

}
