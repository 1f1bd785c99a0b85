/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenvoro.xml.serialization;

public class Response {
}
