package com.fenvoro.auth;

/**
 * Violation information that is needed specifically for authorizing user
 * access.
 * The necessary violation information is returned only on demand.
 */
public interface ViolationPrivilegeTarget extends PrivilegeTarget {

   /**
    * @return the violation type.
    */
   public String getViolTyp();

   /**
    * @return the ID of the user who created this violation.
    */
   public String getCreateUser();

   /**
    * @return the severity of the violation, such as H (alert) or
    * S (warning), or null.
    */
   public String getSeverity();

   /**
    * Loads the Fund associated with this violation into the
    * target if it doesn't already exist.
    */
   public void loadFund() throws Exception;

   /**
    * @return the Fund bean or null if not loaded yet.
    */
   public FundPrivilegeTarget getFund();

   /**
    * Loads the CplTestBean into the target if it doesn't already exist.
    */
   public void loadTest() throws Exception;

   /**
    * @return the CplTestBean or null if not loaded yet.
    */
   public CplTestPrivilegeTarget getTest();

}
