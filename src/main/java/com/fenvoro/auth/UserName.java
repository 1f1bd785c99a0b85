/*
 * Wraps a login code so it can act as a user privilege target.
 */
package com.fenvoro.auth;

public class UserName implements UserPrivilegeTarget{

   private String userCd;

   public UserName(String userCd){this.userCd = userCd;}

   public String getLoginName(){ return userCd;}

}
