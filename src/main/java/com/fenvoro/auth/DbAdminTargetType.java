/*
 * Singleton operation-based target type that turns privilege names into DbAdminPrivilege
 * constants; GateKeeper checks it without a target object.
 */
package com.fenvoro.auth;

public final class DbAdminTargetType extends OperationBasedTargetType {
    public static final DbAdminTargetType INSTANCE = new DbAdminTargetType();

    private DbAdminTargetType() {}

    public Privilege getPrivilege(String name) {
        return DbAdminPrivilege.valueOf(name);
    }
}
