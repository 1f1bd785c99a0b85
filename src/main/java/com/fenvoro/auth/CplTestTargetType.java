package com.fenvoro.auth;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CplTestTargetType extends ResourceBasedTargetType
{
    public static final CplTestTargetType INSTANCE = new CplTestTargetType();
    public static final String ALL = "ALL";

    /**
     * Shared by every use of this type. The default INACTIVE turns authorization off until
     * setCategory picks a column.
     */
    private static String category = "INACTIVE";

    public static List VALID_CATEGORIES =
        Collections.unmodifiableList(
            Arrays.asList(
                new String[]
                    {
                       "CATEGORY", "CATEGORY_2", "CATEGORY_3", "REGL_CD", "REGL_RGN", "TEST_CLASS", "INACTIVE"
                    }));

    public static void setCategory(final String category)
    {
        // Anything outside VALID_CATEGORIES, including null, throws and leaves the current
        // category unchanged.
        if(!VALID_CATEGORIES.contains(category))
        {
            throw new IllegalArgumentException(
                "Illegal value in system parameter CPL_CATEGORY_PRIVILEGE: " + category);
        }

        CplTestTargetType.category = category;
    }

    public static String getCategory()
    {
        return category;
    }

    /**
     * The string depends only on the category, for example "{Z=REGL_CD}". getAttributesSql must
     * produce the same text.
     */
    public String getAttributes(PrivilegeTarget target)
    {
        if(target instanceof CplTestPrivilegeTarget)
        {            
            return "{Z=" + category + "}";
        }
        else
        {
            throw new IllegalArgumentException("A TestBean is required.");
        }

    }

    /**
     * return false if category privilege is disabled
     */
    public boolean isAuthorizationRequired()
    {
        return !category.equals("INACTIVE");
    }

    /**
     * The same text as getAttributes, wrapped as an SQL string literal such as "'{Z=REGL_CD}'".
     */
    public String getAttributesSql(SqlPrivilegeData sqlPrivilegeData)
    {
        return "'{Z=" + category + "}'";
    }

    /**
     * Get the target type specific representation of this privilege.
     *
     * @param name the privilege name
     * @return the privilege
     */
    public Privilege getPrivilege(String name)
    {
        return CplTestPrivilege.valueOf(name);
    }

    /**
     * Determine whether the specified target name matches the target's value
     * for the current category.
     *
     * @param currentUser
     * @param targetNameType
     * @param targetName the current target name
     * @param target
     * @param privilege
     * @param value
     * @return true if the target name matches; otherwise false
     */
    public boolean matchTargetName(
        String currentUser, String targetNameType, String targetName, 
        PrivilegeTarget target, Privilege privilege, PrivilegeValue value)
        throws AuthException
    {
        // A target that is not a test throws, even when the target name is null or ALL.
        if(target instanceof CplTestPrivilegeTarget)
        {
            if(targetName == null)
            {
                return false;
            }

            // ALL matches every test, whatever the category.
            if(targetName.equals(ALL))
            {
                return true;
            }

            CplTestPrivilegeTarget t = (CplTestPrivilegeTarget)target;
            if("CATEGORY".equalsIgnoreCase(category))
            {
                return targetName.equals(t.getCategory());
            }
            else if("CATEGORY_2".equals(category))
            {
                return targetName.equals(t.getCategory2());
            }
            else if("CATEGORY_3".equals(category))
            {
                return targetName.equals(t.getCategory3());
            }
            else if("REGL_CD".equals(category))
            {
                return targetName.equals(t.getReglCd());
            }
            else if("REGL_RGN".equals(category))
            {
                return targetName.equals(t.getReglRgn());
            }
            else if("TEST_CLASS".equals(category))
            {
                return targetName.equals(t.getTestClass());
            }
            else
            {
                // INACTIVE has no getter, so under it only ALL can match.
                return false;
            }
        }
        else
        {
            throw new IllegalArgumentException("A TestBean is required.");
        }            
    }

    /**
     * Return the SQL equivalent of the matchesTarget procedure for this target
     * and the specified value. The
     * target name column can be accessed as TARGET_NAME.
     *
     * @param sqlPrivilegeData the data holding the table alias
     * @return an SQL procedure holding the result of the target match
     */
    public String getTargetMatchSql(SqlPrivilegeData sqlPrivilegeData)
    {
        if(sqlPrivilegeData instanceof CplTestSqlPrivilegeData)
        {
            String tableAlias = 
                ((CplTestSqlPrivilegeData)sqlPrivilegeData).getTableAlias();
            // The category doubles as a column name. For example, alias "T" with REGL_CD gives
            // "TARGET_NAME IN ('ALL',T.REGL_CD)".
            return "TARGET_NAME IN ('" + ALL + "'," + tableAlias + "." + category + ")";
        }
        else
        {
            // Any other data type yields a condition that no row satisfies.
            return "1=0";
        }
    }

    public boolean isValidTargetName(String targetName)
    {
        // Any name is accepted, including null.
        return true;
    }

    public boolean isSupportedInAuthClause(Privilege privilege)
    {
        // Only VIEW and PRIV_ACCT_EDIT qualify, and they are compared by identity.
        return privilege == CplTestPrivilege.VIEW || privilege == CplTestPrivilege.PRIV_ACCT_EDIT;
    }

     public Relationship[] getProtectedTables()
     {
         return
             new Relationship[]
                 {
                     new Relationship("CS_TEST_V2", "TV2"), };
     }
}
