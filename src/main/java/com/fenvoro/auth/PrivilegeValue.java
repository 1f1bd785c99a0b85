/*
 * Closed set of three values, YES, NO and DENY, each with a one-letter code. The constructor is
 * private, so only these three instances exist and comparing them with == works.
 */
package com.fenvoro.auth;

public class PrivilegeValue {

    public static final PrivilegeValue YES = new PrivilegeValue("YES", "Y");
    public static final PrivilegeValue NO = new PrivilegeValue("NO", "N");
    public static final PrivilegeValue DENY = new PrivilegeValue("DENY", "D");

    private String code;
    private String name;

    private PrivilegeValue(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String toString() {
        return name;
    }

    /**
     * Looks up by full name, not by code, so valueOf("Y") or null throws IllegalArgumentException.
     */
    public static PrivilegeValue valueOf(String name) {
        if ("YES".equals(name)) {
            return YES;
        }
        if ("NO".equals(name)) {
            return NO;
        }
        if ("DENY".equals(name)) {
            return DENY;
        }
        throw new IllegalArgumentException();
    }

}
