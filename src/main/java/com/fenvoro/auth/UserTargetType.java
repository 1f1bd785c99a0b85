/*
 * Owner-based target type for users, with code USER derived from the class name. The owner of a
 * target is its login name, matched against the USER_CD column of the protected PDF_USER table.
 */
package com.fenvoro.auth;

public final class UserTargetType extends OwnerBasedTargetType {

   public static final UserTargetType INSTANCE = new UserTargetType();

   private UserTargetType(){}

   public Privilege getPrivilege(String name){
      return UserPrivilege.valueOf(name);
   }

   /**
    * Returns a new array on each call, so callers may change it without affecting others.
    */
   public Relationship[] getProtectedTables(){
      return new Relationship[]{
            new Relationship("PDF_USER", "PU")
      };
   }

   /**
    * Only UserPrivilegeTarget instances are accepted; any other target throws
    * IllegalArgumentException.
    */
   public String getOwner(PrivilegeTarget target){
      if (target instanceof UserPrivilegeTarget) {
         UserPrivilegeTarget pt = (UserPrivilegeTarget)target;
         return pt.getLoginName();
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * For the alias PU this yields PU.USER_CD.
    */
   public String getOwnerColumn(String tableAlias){
      return tableAlias + ".USER_CD";
   }

   /**
    * Lists all six UserPrivilege constants, so each user privilege is supported here.
    */
   public boolean isSupportedInAuthClause(Privilege privilege){
      return
         (privilege == UserPrivilege.ASGN_AS_AUTH) ||
         (privilege == UserPrivilege.ASGN_AS_MGR) ||
         (privilege == UserPrivilege.ASGN_AS_OPS) ||
         (privilege == UserPrivilege.ASGN_AS_TDR) ||
         (privilege == UserPrivilege.OWNRSHP_ASGN) ||
         (privilege == UserPrivilege.VIEW);
   }

}
