/*
 * Holds one XML attribute as an optional namespace prefix, a local name and a value, plus shared
 * constants for the XML Schema instance namespace. XmlWriter prints the prefix and a colon only
 * when the prefix is non-null, so XML_SCHEMA_NIL renders as xsi:nil="true" and
 * XML_SCHEMA_NAMESPACE_DEFINITION renders as xmlns:xsi set to the schema URL.
 */
package com.fenvoro.xml;

public class Attribute {
    private String namespacePrefix;
    private String name; 
    private String value;

    public static final String NAMESPACE_DEFINITON_PREFIX = "xmlns";
    public static final String XML_SCHEMA_PREFIX = "xsi";
    public static final String XML_SCHEMA_URL = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XML_SCHEMA_NIL_ATTRIBUTE_NAME = "nil";
    public static final String XML_SCHEMA_TYPE_ATTRIBUTE_NAME = "type";
    public static final Attribute XML_SCHEMA_NIL = new Attribute(XML_SCHEMA_PREFIX, XML_SCHEMA_NIL_ATTRIBUTE_NAME, "true");
    public static final Attribute XML_SCHEMA_NAMESPACE_DEFINITION =
        new Attribute(NAMESPACE_DEFINITON_PREFIX, XML_SCHEMA_PREFIX, XML_SCHEMA_URL );
    
    /**
     * Leaves namespacePrefix null, so the writer emits the bare name with no colon.
     */
    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public Attribute(String namespacePrefix, String name, String value) {
        this.namespacePrefix = namespacePrefix;
        this.name = name;
        this.value = value;
    }

    public String getNamespacePrefix() {
        return namespacePrefix;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
