/*
 * Singleton target type that resolves privilege names to PostTradePrivilege constants and throws
 * IllegalArgumentException for unknown names.
 */
package com.fenvoro.auth;

public class PostTradeTargetType extends OperationBasedTargetType {

    public static final PostTradeTargetType INSTANCE = new PostTradeTargetType();

    private PostTradeTargetType() {
    }

    public Privilege getPrivilege(String name) {
        return PostTradePrivilege.valueOf(name);
    }

}
