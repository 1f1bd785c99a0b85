/*
 * Named privileges for scenarios, USE and OWNRSHP_ASGN, neither of which requires another
 * privilege. Each constructor call registers the instance by name in a static map that valueOf and
 * values read. The map is declared above the constants so it exists when they are built.
 */
package com.fenvoro.auth;

import java.util.Collection;
import java.util.HashMap;

public class ScenarioPrivilege implements Privilege {

    public static final TargetType TARGET = ScenarioTargetType.INSTANCE;
    private static HashMap values = new HashMap();

    public static final ScenarioPrivilege USE = new ScenarioPrivilege("USE", null);
    public static final ScenarioPrivilege OWNRSHP_ASGN = new ScenarioPrivilege("OWNRSHP_ASGN", null);

    private String name;
    private ScenarioPrivilege required;

    public ScenarioPrivilege(String name, ScenarioPrivilege required) {
        this.name = name;
        this.required = required;
        values.put(name, this);
    }

    public TargetType getTargetType() {
        return ScenarioTargetType.INSTANCE;
    }

    public String toString() {
        return name;
    }

    /**
     * Unknown names throw IllegalArgumentException with no message.
     */
    public static ScenarioPrivilege valueOf(String name) {
        ScenarioPrivilege result = (ScenarioPrivilege)values.get(name);
        if (result == null) throw new IllegalArgumentException();
        return result;
    }

    /**
     * Order follows HashMap iteration, not declaration order.
     */
    public static ScenarioPrivilege[] values() {
        Collection values = ScenarioPrivilege.values.values();
        return (ScenarioPrivilege[])values.toArray(new ScenarioPrivilege[values.size()]);
    }

    public Privilege getRequired() {
        return required;
    }

    public Privilege getImpliedBy() {
        return null;
    }

}
