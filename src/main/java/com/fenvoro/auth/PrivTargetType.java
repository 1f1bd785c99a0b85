/*
 * Target type for privileges over other target types. A target name is a target-type code,
 * optionally followed by a colon and a name that is handed on to that type; "*" matches
 * everything. matchTargetName and isValidTargetName parse names the same way. A static category,
 * limited to a fixed list, is reported by getAttributes.
 */
package com.fenvoro.auth;

import java.util.Arrays;
import java.util.List;

public final class PrivTargetType extends TargetType {

    public static final PrivTargetType INSTANCE = new PrivTargetType();

    /**
     * Static, so every caller shares it. It stays INACTIVE until setCategory changes it.
     */
    private static String category = "INACTIVE";

    private static List validCategories = Arrays.asList(new String[] { "CATEGORY", "CATEGORY_2",
            "CATEGORY_3", "REGL_CD", "REGL_RGN", "TEST_CLASS", "INACTIVE" });

    /**
     * A value outside validCategories, null included, throws IllegalArgumentException and leaves
     * the current category unchanged.
     */
    public static void setCategory(String category) {

        if (!validCategories.contains(category)) {
            throw new IllegalArgumentException("Illegal value in system parameter "
                    + "CPL_CATEGORY_PRIVILEGE: " + category);
        }

        PrivTargetType.category = category;
    }

    public static String getCategory() {
        return PrivTargetType.category;
    }

    public Privilege getPrivilege(String name) {
        return PrivPrivilege.valueOf(name);
    }

    public String getAttributes(PrivilegeTarget target) {
        if (target instanceof PrivPrivilegeTarget) {
            // For category INACTIVE this returns "{Z=INACTIVE}".
            return "{Z=" + category + "}";
        } else {
            throw new IllegalArgumentException("A PrivilegeTarget is required.");
        }
    }

    public boolean matchTargetName(String currentUser, String targetNameType, String targetName,
            PrivilegeTarget target, Privilege privilege, PrivilegeValue value) throws AuthException {

        if (targetName.equals("*"))
            return true;

        // For "PROFILE:abc", code is "PROFILE" and "abc" is passed on. A colon at index 0 fails
        // colon > 0, so the whole string, colon included, becomes the code.
        int colon = targetName.indexOf(':');
        String code;
        if (colon > 0) {
            code = targetName.substring(0, colon);
        } else {
            code = targetName;
        }

        if (!(target instanceof PrivPrivilegeTarget))
            return false;
        PrivPrivilegeTarget auth = (PrivPrivilegeTarget)target;

        // The target names its own type. The code parsed from targetName must equal that type's
        // code.
        TargetType targetType = TargetType.valueOf(auth.getTargetType());
        if (!targetType.getCode().equals(code)) {
            return false;
        }

        // A code with no colon grants every target of that type.
        if (colon < 0) {
            return true;
        }

        return targetType.matchAuthorization(currentUser, auth, targetName
                .substring(colon + 1));
    }

    public boolean isValidTargetName(String targetName) {
        if ("*".equals(targetName))
            return true;

        int colon = targetName.indexOf(':');
        String code;
        if (colon > 0) {
            code = targetName.substring(0, colon);
        } else {
            code = targetName;
        }

        // Any IllegalArgumentException from the lookup or from the nested check becomes false
        // instead of propagating.
        try {
            TargetType tt = TargetType.valueOf(code);
            if (colon < 0)
                return true;
            return tt.isValidTargetName(targetName.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }


}
