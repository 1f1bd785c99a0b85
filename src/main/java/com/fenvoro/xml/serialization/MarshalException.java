package com.fenvoro.xml.serialization;

import java.io.IOException;

/**
 * MarshalException is thrown during marshaling whenever reading, writing, or
 * construction of objects fails.
 * 
 */
public class MarshalException extends IOException
{
    public MarshalException()
    {
        super();
    }

    /**
     * The cause is attached with initCause. As an IOException, this passes through IOException
     * throws clauses.
     */
    public MarshalException(String message, Exception exc)
    {
        super(message);
        initCause(exc);
    }

    public MarshalException(String message)
    {
        super(message);
    }

}
