/*
 * Checked exception for authorization failures that either wraps a cause under a fixed prefix
 * message or carries its own message.
 */
package com.fenvoro.auth;

public class AuthException extends Exception
{
    public AuthException(Exception e)
    {
        super("Exception processing authorization request: ", e);
    }

    public AuthException(String message)
    {
        super(message);
    }
}
