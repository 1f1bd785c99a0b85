/*
 * Serializable contract for a privilege: its target type, a prerequisite privilege, and an
 * implying privilege.
 */
package com.fenvoro.auth;

import java.io.Serializable;

public interface Privilege extends Serializable {

    TargetType getTargetType();

    Privilege getRequired();

    Privilege getImpliedBy();

}
