package com.fenvoro.authentication;

import java.security.Principal;
import java.security.cert.X509Certificate;

import javax.servlet.http.Cookie;

import org.ietf.jgss.GSSContext;

/**
 * <p>
 * This is the interface for a Java based realm. Each of the "authenticate" methods supports a different way of
 * identifying a user.
 * </p>
 */
public interface CrdRealm
{
    /**
     * Authenticate using the given user name and password.
     *
     * @param userName The users name.
     * @param password The users password.
     * @return A non-null Principle if it worked and a null Principle otherwise.
     */
    public Principal authenticate(String userName, String password);

    /**
     * Authenticate using the given user name and application ticket.
     *
     * @param userName The users name.
     * @param applicationTicket An application ticket that identifies the user.
     * @return A non-null Principle if it worked and a null Principle otherwise.
     */
    public Principal authenticate(String userName, Cookie applicationTicket);

    /**
     * Kerberos authentication.
     *
     * @param kerberosContext The Kerberos Context.
     * @param createCredential Usually true.
     * @return A non-null Principle if it worked and a null Principle otherwise.
     */
    public Principal authenticate(GSSContext kerberosContext, boolean createCredential);

    /**
     * Certificate based authentication.
     *
     * @param certificateChain Typically an X509Certificate[1].
     * @return A non-null Principle if it worked and a null Principle otherwise.
     */
    public Principal authenticate(X509Certificate[] certificateChain);
}
