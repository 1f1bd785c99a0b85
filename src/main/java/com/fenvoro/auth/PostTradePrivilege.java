/*
 * Defines a fixed set of named post-trade privileges. The constructor registers each one by name
 * in a shared static map, which valueOf and values read. Every instance reports
 * PostTradeTargetType.INSTANCE as its target type and has no required or implying privilege.
 * Static initializers run in declaration order, so the map field must stay above the constants or
 * their constructors would find it null.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class PostTradePrivilege implements Privilege {

    private static final long serialVersionUID = -2873446456603053278L;

    public static final TargetType TARGET = PostTradeTargetType.INSTANCE;
    /**
     * A plain HashMap filled by the constructor. A later instance with the same name replaces the
     * earlier entry, so valueOf returns the last one built.
     */
    private static HashMap<String, PostTradePrivilege> values = new HashMap<String, PostTradePrivilege>();

    public static final PostTradePrivilege CA_AFFIRM = new PostTradePrivilege("CA_AFFIRM");
    public static final PostTradePrivilege CA_BREAK_PAIR = new PostTradePrivilege("CA_BREAK_PAIR");
    public static final PostTradePrivilege CA_DELETE_CONFIRM = new PostTradePrivilege("CA_DELETE_CONFIRM");
    public static final PostTradePrivilege CA_FORCE_PAIR = new PostTradePrivilege("CA_FORCE_PAIR");
    public static final PostTradePrivilege CA_SEND_TO_MATCHING = new PostTradePrivilege("CA_SEND_TO_MATCHING");
    public static final PostTradePrivilege CA_SEND_TO_PAIRING = new PostTradePrivilege("CA_SEND_TO_PAIRING");
    public static final PostTradePrivilege CA_REJECT = new PostTradePrivilege("CA_REJECT");
    public static final PostTradePrivilege CA_UNDELETE_CONFIRM = new PostTradePrivilege("CA_UNDELETE_CONFIRM");
    public static final PostTradePrivilege CPTY_ACCEPT_BKR_CNCL_REQUEST = new PostTradePrivilege("CPTY_ACCEPT_BKR_CNCL_REQUEST");
    public static final PostTradePrivilege CPTY_REJECT_BKR_CNCL_REQUEST = new PostTradePrivilege("CPTY_REJECT_BKR_CNCL_REQUEST");
    public static final PostTradePrivilege CPTY_ACCEPT_BKR_VALUES = new PostTradePrivilege("CPTY_ACCEPT_BKR_VALUES");
    public static final PostTradePrivilege CPTY_CANCEL_POSTTRD = new PostTradePrivilege("CPTY_CANCEL_POSTTRD");
    public static final PostTradePrivilege CPTY_AMEND_TRADE = new PostTradePrivilege("CPTY_AMEND_TRADE");
    public static final PostTradePrivilege CPTY_REFRESH_FROM_EXT_VENUE = new PostTradePrivilege("CPTY_REFRESH_FROM_EXT_VENUE");
    public static final PostTradePrivilege CPTY_START_NEW_POSTTRD_PROCESS = new PostTradePrivilege("CPTY_START_NEW_POSTTRD_PROCESS");
    public static final PostTradePrivilege CPTY_REJECT_BKR_VALUES = new PostTradePrivilege("CPTY_REJECT_BKR_VALUES");
    public static final PostTradePrivilege CPTY_SEND_STOP_MATCH = new PostTradePrivilege("CPTY_SEND_STOP_MATCH");
    public static final PostTradePrivilege CPTY_REVERT_TO_OPERATIONS = new PostTradePrivilege("CPTY_REVERT_TO_OPERATIONS");
    public static final PostTradePrivilege CPTY_REVERT_TO_TRADER = new PostTradePrivilege("CPTY_REVERT_TO_TRADER");

    private String name;

    /**
     * Public, so code outside this class can register further names at runtime. Those names then
     * appear in valueOf and values.
     */
    public PostTradePrivilege(String name) {
        this.name = name;
        values.put(name, this);
    }

    public TargetType getTargetType() {
        return TARGET;
    }

    public String toString() {
        return name;
    }

    /**
     * An unknown name throws IllegalArgumentException with no message, and PostTradeTargetType
     * passes that exception on to its callers.
     */
    public static PostTradePrivilege valueOf(String name) {
        PostTradePrivilege result = values.get(name);
        if (result == null)
            throw new IllegalArgumentException();
        return result;
    }

    /**
     * Builds a new array on each call. Its order follows HashMap iteration, not declaration order.
     */
    public static PostTradePrivilege[] values() {
        Collection values = PostTradePrivilege.values.values();
        return (PostTradePrivilege[]) values.toArray(new PostTradePrivilege[values.size()]);
    }

    /**
     * Null means no privilege must be held first.
     */
    public Privilege getRequired() {
        return null;
    }

    public Privilege getImpliedBy() {
        return null;
    }

}
