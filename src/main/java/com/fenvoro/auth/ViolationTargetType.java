/*
 * The VIEW privilege on a violation is decided by prerequisites: the user must be the violation's
 * creator or able to view its fund, and must also hold the compliance view right that matches the
 * violation type and severity. Target names are matched against the violation's compliance test,
 * either by an ID:n test id or by the test field selected by the configured category. The fund and
 * the test are loaded lazily through the violation target. getAttributes reads the test without
 * loading it, so it relies on the test having been loaded earlier.
 */
package com.fenvoro.auth;

/**
 * Identifies violation objects as privilege targets & whether user can view
 * them.
 */
public final class ViolationTargetType extends TargetType {

   /**
    * TargetType's constructor derives the code VIOLATION from this class name and registers the
    * instance.
    */
   public static final ViolationTargetType INSTANCE = new ViolationTargetType();

   private ViolationTargetType(){}

   /**
    * Prefix of target names that give a test id, as in ID:42.
    */
   public static final String ID = "ID:";

   public Privilege getPrivilege(String name){
      return ViolationPrivilege.valueOf(name);
   }

   /**
    * @return true iff the given privilege target is authorized to be
    * viewed by a user with the given cd.
    */
   boolean hasPrerequisites( GateKeeper gateKeeper, String userCd,
      PrivilegeTarget target, Privilege neededPrivilege)
      throws AuthException {
         if (target instanceof ViolationPrivilegeTarget) {
            ViolationPrivilegeTarget v =
               (ViolationPrivilegeTarget)target;
            // May load the fund through the violation; checked load failures surface as
            // AuthException.
            FundPrivilegeTarget fund = getFund(v);
            // A violation lacking its type, creator or fund is let through rather than refused.
            if (
               (v.getViolTyp()==null)
               || (v.getCreateUser() == null)
               || (fund == null)
            ){
               return true;  // no basis given for saying otherwise
            }
            String createUser = v.getCreateUser();
            // The creator may see their own violation even without VIEW on the fund; anyone else
            // needs it.
            if (
               (!userCd.equals(createUser))
               && (!gateKeeper.access(fund, FundPrivilege.VIEW))
            ){
               return false;  // can't authorize to see this fund
            }
            // D requires DATA_VIEW; C with severity H requires ALERT_VIEW and with S requires
            // WARN_VIEW.
            if ("D".equals(v.getViolTyp())){
               // Data Alert
               return gateKeeper.hasRight(CompliancePrivilege.DATA_VIEW);
            } else if ("C".equals(v.getViolTyp())){
               // Compliance Alert
               if ("H".equals(v.getSeverity())){  // High (alert)
                  return gateKeeper.hasRight(CompliancePrivilege.ALERT_VIEW);
               } else if ("S".equals(v.getSeverity())){  // Suspect (warning)
                  return gateKeeper.hasRight(CompliancePrivilege.WARN_VIEW);
               }
            }
         }
         // Reached for non-violation targets, other violation types, and C violations of any other
         // severity.
         return false;
   }

   public boolean isCheckedByPrerequisites(Privilege privilege){
      return privilege == ViolationPrivilege.VIEW;
   }

   /**
    * Returns the fund already held by the violation, or loads it once; the result may still be
    * null.
    */
   private FundPrivilegeTarget getFund(ViolationPrivilegeTarget violation)
      throws AuthException {
         try {
            FundPrivilegeTarget fund = violation.getFund();
            if (fund!=null){
               return fund;
            }
            violation.loadFund();
            fund = violation.getFund();
            return fund;
         }catch (RuntimeException e){
            throw e;
         }catch (Exception e){
            throw new AuthException(e);
         }
   }

   /**
    * Unlike getFund, a test still missing after loading is an error rather than a null result.
    */
   private CplTestPrivilegeTarget getTest(ViolationPrivilegeTarget violation)
      throws AuthException {
         try {
            CplTestPrivilegeTarget test = violation.getTest();
            if (test!=null){
               return test;
            }
            violation.loadTest();
            test = violation.getTest();
            if (test==null){
               throw new AuthException("Violation is missing test (which should be impossible).");
            }
            return test;
         }catch (RuntimeException e){
            throw e;
         }catch (Exception e){
            throw new AuthException(e);
         }
   }

   /**
    * Returns true iff targetName is either all or for the correct test.  This
    * loads the associated CplTestBean.
    */
   public boolean matchTargetName(
      String currentUser, String targetNameType,
      String targetName, PrivilegeTarget target,
      Privilege privilege, PrivilegeValue value
   ) throws AuthException
   {
      // Checked before the type test, so a wildcard name matches any target.
      if ("*".equals(targetName)){
         return true; // Wide open
      }
      if (target instanceof ViolationPrivilegeTarget) {
         if (targetName.equals("ALL")) {
            return true;
         }
         ViolationPrivilegeTarget v =
            (ViolationPrivilegeTarget)target;
         // Loading the test happens before the ID check and may throw AuthException.
         CplTestPrivilegeTarget t = getTest(v);
         // For ID:42 the text after the prefix parses to 42 and is compared with the test id; a
         // non-numeric remainder throws NumberFormatException.
         if (targetName.startsWith(ID)){
            return (
               t.getTestId()
               ==
               Long.parseLong(targetName.substring(ID.length()))
            );
         }
         // The configured category chooses which test field must equal the target name; CATEGORY
         // is compared ignoring case, the other values exactly.
         String category = CplTestTargetType.getCategory();
         if ("CATEGORY".equalsIgnoreCase(category)){
            return targetName.equals(t.getCategory());
         } else if ("CATEGORY_2".equals(category)){
            return targetName.equals(t.getCategory2());
         } else if ("CATEGORY_3".equals(category)){
            return targetName.equals(t.getCategory3());
         } else if ("REGL_CD".equals(category)){
            return targetName.equals(t.getReglCd());
         } else if ("REGL_RGN".equals(category)){
            return targetName.equals(t.getReglRgn());
         } else if ("TEST_CLASS".equals(category)){
            return targetName.equals(t.getTestClass());
         }
         // unknown category
         return false;
      }
      return false;
   }

   public boolean isValidTargetName(String targetName){
      return true;
   }

   boolean matchAuthorization( String currentUser, PrivPrivilegeTarget auth,
   String categoryName) throws AuthException {
      // The ALL category authorizes any entry; otherwise only ID:n entries can match.
      if ("ALL".equals(categoryName)){
         return true;
      }
      if (!auth.getTargetName().startsWith(ID)){
         return false;
      }
      // For an entry ID:17 the id 17 is checked against the category through KeyMaster; a
      // malformed id yields false instead of an error.
      try {
         long testId =
            Long.parseLong(auth.getTargetName().substring(ID.length()));
         return KeyMaster.getInstance().isTestInCategory(
            currentUser, testId, categoryName);
      }catch (NumberFormatException e){
         return false;
      }
   }

   /**
    * Returns the group-privilege indicator of the violation's test and
    * the configured test category.
    */
   public String getAttributes(PrivilegeTarget target){
      // Reads the test without loading it, so a target whose test was never loaded throws
      // IllegalArgumentException.
      if (target instanceof ViolationPrivilegeTarget) {
         String category = CplTestTargetType.getCategory();
         CplTestPrivilegeTarget test =
            ((ViolationPrivilegeTarget)target).getTest();
         if (test==null){
            throw new IllegalArgumentException("Violation must define test.");
         }
         String groupPrivileged = test.getTestPrivInd();
         // A test indicator X with category REGL_CD produces {GP=X}{Z=REGL_CD}.
         return "{GP=" + groupPrivileged + "}{Z="+ category + "}";
      }
      throw new IllegalArgumentException("A ViolationBean is required.");
   }

   public Relationship[] getProtectedTables(){
      // The first entry carries alias V; the two join entries list the same tables in both orders
      // with no alias.
      return new Relationship[]{
         new Relationship("CS_VIOLATION_V2", "V"), // for execution of SQL
         new Relationship("CS_VIOLATION_V2,CS_FUND", null),
         new Relationship("CS_FUND,CS_VIOLATION_V2", null),
      };
   }

}
