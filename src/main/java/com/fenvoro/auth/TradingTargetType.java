/*
 * Singleton trading target type; TargetType's constructor derives its code TRADING, and privilege
 * names resolve through TradingPrivilege.
 */
package com.fenvoro.auth;

public final class TradingTargetType extends OperationBasedTargetType {

   public static final TradingTargetType INSTANCE = new TradingTargetType();

   private TradingTargetType(){}

   public Privilege getPrivilege( String name){
      return TradingPrivilege.valueOf(name);
   }

}
