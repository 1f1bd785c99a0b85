/*
 * Signals that a class lacks an accessible public no-argument constructor during unmarshaling.
 */
package com.fenvoro.xml.serialization;

public class MissingDefaultConstructorException extends MarshalException
{
    public MissingDefaultConstructorException(String className, Exception exc)
    {
        super("Cannot find default public constructor for class " + className, exc);
    }
}
