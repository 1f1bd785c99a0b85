/*
 * Singleton web administration target type; its derived code is WEB_ADMIN, and names resolve
 * through WebAdminPrivilege.
 */
package com.fenvoro.auth;

public final class WebAdminTargetType extends OperationBasedTargetType {

   public static final WebAdminTargetType INSTANCE = new WebAdminTargetType();

   private WebAdminTargetType(){}

   public Privilege getPrivilege( String name){
      return WebAdminPrivilege.valueOf(name);
   }

}
