/*
 * Closed pair of subject kinds, USER and GROUP, each with a one-letter code; the private
 * constructor allows no others.
 */
package com.fenvoro.auth;

public class SubjectType {

    public static final SubjectType USER = new SubjectType("USER", "U");
    public static final SubjectType GROUP = new SubjectType("GROUP", "G");

    private String code;
    private String name;

    private SubjectType(String name, String code) {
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
     * Matches full names only, so "U" or null throws IllegalArgumentException.
     */
    public static SubjectType valueOf(String name) {
        if ("USER".equals(name)) {
            return USER;
        }
        if ("GROUP".equals(name)) {
            return GROUP;
        }
        throw new IllegalArgumentException();
    }

}
