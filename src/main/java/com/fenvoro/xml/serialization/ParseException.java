package com.fenvoro.xml.serialization;

/**
 * ParseException is thrown when the text of an element cannot be turned into its value. It keeps
 * the text that failed and, where one is known, the name of the field it was read for.
 */
public class ParseException extends MarshalException
{
    private String value;

    public ParseException(String value, Throwable cause)
    {
        super("Could not parse value " + value);
        this.value = value;
        initCause(cause);
    }

    public ParseException(String fieldName, String value, Throwable cause)
    {
        super("Could not parse value " + value + " of field " + fieldName);
        this.value = value;
        initCause(cause);
    }

    public String getValue()
    {
        return value;
    }
}
