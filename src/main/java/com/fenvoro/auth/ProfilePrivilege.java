/*
 * Named privileges on profiles, registered by name in a static map that valueOf and values read.
 * EDIT names VIEW as its required privilege, which getRequired returns; VIEW requires none.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class ProfilePrivilege implements Privilege {

    public static final TargetType TARGET = ProfileTargetType.INSTANCE;
    /**
     * Declared above the constants, so the map is initialized before their constructors put
     * entries into it.
     */
    private static final HashMap values = new HashMap();

    /**
     * VIEW must be declared before EDIT, because EDIT's constructor captures VIEW. With the order
     * reversed, EDIT would store a null requirement.
     */
    public static final ProfilePrivilege VIEW = new ProfilePrivilege("VIEW", null);
    public static final ProfilePrivilege EDIT = new ProfilePrivilege("EDIT", VIEW);

    private String name;
    private ProfilePrivilege required;

    public ProfilePrivilege(String name, ProfilePrivilege required) {
        this.name = name;
        this.required = required;
        values.put(name, this);
    }

    public TargetType getTargetType() {
        return ProfileTargetType.INSTANCE;
    }

    public String toString() {
        return name;
    }

    /**
     * Unknown names throw IllegalArgumentException with no message.
     */
    public static ProfilePrivilege valueOf(String name) {
        ProfilePrivilege result = (ProfilePrivilege)values.get(name);
        if (result == null) throw new IllegalArgumentException();
        return result;
    }

    public static ProfilePrivilege[] values() {
        Collection values = ProfilePrivilege.values.values();
        return (ProfilePrivilege[])values.toArray(new ProfilePrivilege[values.size()]);
    }

    public Privilege getRequired() {
        return required;
    }

    public Privilege getImpliedBy() {
        return null;
    }

}
