package com.fenvoro.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a setter whose property DefaultMarshalHandler leaves out of the XML. It is looked for on
 * the class or interface that first declares the setter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RestExclude {
}
