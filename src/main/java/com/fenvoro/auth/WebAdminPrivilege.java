/*
 * Defines the web administration privileges as singleton constants, each entered in a static name
 * map while the class initializes. WebAdminTargetType.getPrivilege turns stored names back into
 * these instances through valueOf, and values returns all of them.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

/**
 * A Privilege is right which may be granted to a Pear user giving them
 * permission to perform some operation on some TargetType.
 */
public class WebAdminPrivilege implements Privilege {

   public static final WebAdminTargetType TARGET = WebAdminTargetType.INSTANCE;

   /**
    * Declared before the constants; their constructors add to it during class initialization, so
    * it must already exist.
    */
   private static HashMap values = new HashMap();

   public static final WebAdminPrivilege MT_CONFIG =
      new WebAdminPrivilege("MT_CONFIG", null);

   public static final WebAdminPrivilege FIX_ADMIN =
      new WebAdminPrivilege("FIX_ADMIN", null);

   public static final WebAdminPrivilege FULL_MONITOR =
      new WebAdminPrivilege("FULL_MONITOR", null);

   public static final WebAdminPrivilege ANYW_MONITOR =
      new WebAdminPrivilege("ANYW_MONITOR", null);

   public static final WebAdminPrivilege DB_CONN_MONITOR =
      new WebAdminPrivilege("DB_CONN_MONITOR", null);

   private String name;

   private WebAdminPrivilege impliedBy;

   /**
    * Private, so the constants are the only instances and may be compared by reference.
    */
   private WebAdminPrivilege(String name, WebAdminPrivilege impliedBy ){
      this.name = name;
      this.impliedBy = impliedBy;
      values.put(name, this);
   }

   public TargetType getTargetType(){return WebAdminTargetType.INSTANCE;}

   public String toString(){return name;}

   /**
    * An unregistered or null name throws IllegalArgumentException with no message.
    */
   public static WebAdminPrivilege valueOf(String name){
      WebAdminPrivilege result = (WebAdminPrivilege)values.get(name);
      if (result == null) {throw new IllegalArgumentException();}
      return result;
   }

   /**
    * Each call copies the map's values into a new array in hash order.
    */
   public static WebAdminPrivilege[] values(){
      Collection collection = values.values();
      return (WebAdminPrivilege[])
         collection.toArray(new WebAdminPrivilege[collection.size()]);
   }

   public Privilege getRequired(){return null;}

   public Privilege getImpliedBy(){return impliedBy;}

}
