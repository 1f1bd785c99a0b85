package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A TargetType is a class of objects for which a user might get rights.
 * A TargetType may be fixed, like <code>ORDER</code>, or may support a large number of instances
 * like individual <code>Fund</code>s.  Many of the details of
 * authorization privileges depend on which type of target is being considered.
 */
public abstract class TargetType {

   /**
    * The target name type used for group targets.
    */
   public static final String GROUP_TARGET_NAME_TYPE = "GROUP";

   /**
    * Maps from type name to TargetType instance.
    */
   private static Map values = new HashMap();

   /**
    * Reading each INSTANCE runs that subclass's constructor, which registers the type under its
    * code in values.
    */
   public static final TargetType COMPLIANCE = ComplianceTargetType.INSTANCE;
   public static final TargetType FUND = FundTargetType.INSTANCE;
   public static final TargetType MODEL = ModelTargetType.INSTANCE;
   public static final TargetType MWB = MwbTargetType.INSTANCE;
   public static final TargetType MWB_PROF = MwbProfTargetType.INSTANCE;
   public static final TargetType PROFILE = ProfileTargetType.INSTANCE;
   public static final TargetType ORDER = OrderTargetType.INSTANCE;
   public static final TargetType SCENARIO = ScenarioTargetType.INSTANCE;
   public static final TargetType USER = UserTargetType.INSTANCE;
   public static final TargetType COMMAND = CommandTargetType.INSTANCE;
   public static final TargetType ACCT_FILT = AcctFiltTargetType.INSTANCE;
   public static final TargetType TRADING = TradingTargetType.INSTANCE;
   public static final TargetType CPL_TEST = CplTestTargetType.INSTANCE;
   public static final TargetType PRIV = PrivTargetType.INSTANCE;
   public static final TargetType VIOLATION = ViolationTargetType.INSTANCE;
   public static final TargetType CHART = ChartTargetType.INSTANCE;
   public static final TargetType LAYOUT = LayoutTargetType.INSTANCE;
   public static final TargetType GROUP = GroupTargetType.INSTANCE;
   public static final TargetType DATA = DataTargetType.INSTANCE;
   public static final TargetType CONTROL = ControlTargetType.INSTANCE;
   public static final TargetType DB_ADMIN = DbAdminTargetType.INSTANCE;
   public static final TargetType WEB_ADMIN = WebAdminTargetType.INSTANCE;
   public static final TargetType POST_TRADE = PostTradeTargetType.INSTANCE;
   public static final TargetType SECURITY = SecurityTargetType.INSTANCE;

   private String code;

   /**
    * Derives the code from the class name, e.g. MwbProfTargetType becomes MWB_PROF.
    */
   protected TargetType() {
      String className = getClass().getName();
      int lastDot = className.lastIndexOf('.');
      String typeName = className.substring(lastDot + 1);
      typeName = typeName.substring(0, typeName.length() - "TargetType".length());
      StringBuffer result = new StringBuffer();
      for (int i = 0; i < typeName.length(); i++) {
         char cc = typeName.charAt(i);
         if (i > 0 && Character.isUpperCase(cc)) {result.append('_');}
         result.append(Character.toUpperCase(cc));
       }
      code = result.toString();
      // A second instance of the same class, or two classes that derive the same code, are
      // rejected here. This is why subclasses keep a private constructor and a single INSTANCE.
      if (values.containsKey(code)){
         throw new IllegalStateException("TargetTypes must be singletons.");
      }
      values.put(code, this);
   }

   /**
    * Returns the TargetType with the specified name,
    * or throws IllegalArgumentException if there is no such target.
   */
   public static TargetType valueOf(String name){
      TargetType targetType = (TargetType)values.get(name);
      if (targetType == null) {
         throw new IllegalArgumentException("Invalid target type: " + name);
      }
      return targetType;
   }

   /**
    * Returns an array of all TargetType's.
    */
   public static TargetType[] values(){
      Collection allTypes = values.values();
      return (TargetType[])
         allTypes.toArray(new TargetType[allTypes.size()]);
   }

   /**
    * Returns the code of this target type.
    */
   public String getCode(){return code;}

   /**
    * Returns the privilege of this target type with the given name.
    */
   public abstract Privilege getPrivilege(String name);

   /**
    * Gets a list of attributes that may be associated with a target.
    * The only attributes that matter to target implementations
    * are those related to group base privilege.
    */
   public String getAttributes(PrivilegeTarget target){
   	return ":";
   }

   /**
    * Returns true iff the current user has the right
    * to perform the specified privilege on the specified target name.
    *
    * @param currentUser
    * @param targetNameType this may be "ID" or "GROUP"
    * @param targetName
    * @param target
    * @param privilege
    * @param value
    */
   public abstract boolean matchTargetName(
         String currentUser, String targetNameType,
         String targetName, PrivilegeTarget target,
         Privilege privilege, PrivilegeValue value) throws AuthException;

   /**
    * Returns true iff the target name for this target type
    * is valid (where what constitutes validity is target specific).
    */
   public abstract boolean isValidTargetName(String targetName);

   /**
    * @see #matchTargetName(String, String, String, PrivilegeTarget, Privilege, PrivilegeValue) . This
    * specializes on the group case.
    */
   public boolean isGroupTargetName(String targetName){return false;}

   public String toString(){return code;}

   /**
    * Two types are equal when they are of the same class, which matches hashCode and the
    * one-instance-per-class rule.
    */
   public boolean equals(Object obj){
      if (obj instanceof TargetType) {
         TargetType that = (TargetType)obj;
         return this.getClass().equals(that.getClass());
      }
      return false;
   }

   public int hashCode(){return getClass().hashCode();}

   /**
    * This is called by subclasses of <code>TargetType</code> in order to add
    * themselves to the list of target types.
    */
   public static void register(TargetType targetType){
      values.put(targetType.toString(), targetType);
   }

   public boolean isAuthorizationRequired(){return true;}

   /**
    * By default an authorization never matches.
    */
   boolean matchAuthorization(String currentUser, PrivPrivilegeTarget auth,
         String privilegeTarget)
   throws AuthException {return false;}

   /**
    * By default no prerequisite blocks access.
    */
   boolean hasPrerequisites(GateKeeper gateKeeper, String userCd,
   PrivilegeTarget target, Privilege privilege)
   throws AuthException {return true;}

   /**
    * Returns true iff the given privilege is decided by
    * <code>hasPrerequisites</code>.
    */
   public boolean isCheckedByPrerequisites(Privilege privilege){return false;}

   /**
    * Returns an array of Relationship's whose use is restricted by this TargetType.
    * Null is returned in the case where this TargetType protects no tables.
    */
   public Relationship[] getProtectedTables(){return null;}
}
