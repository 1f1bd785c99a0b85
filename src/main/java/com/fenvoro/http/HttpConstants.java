/*
 * Shared string constants that name HTTP headers, plus the gzip value for the content-encoding
 * header.
 */
package com.fenvoro.http;

public class HttpConstants {

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    public static final String HEADER_CONTENT_ENCODING_GZIP = "gzip";

    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final String HEADER_CONTENT_LENGTH = "Content-Length";

    public static final String HEADER_COOKIE = "Cookie";

    public static final String HEADER_SET_COOKIE = "Set-Cookie";

    /**
     * Written in lower case, unlike the standard names above; HTTP header names compare
     * case-insensitively, so either spelling names the same header.
     */
    public static final String HEADER_USER_AGENT = "user-agent";

    public static final String HEADER_CRD_VERSION = "crd-version";

    public static final String HEADER_CRD_REQUEST_ID = "X-CRD-REQUEST-ID";
}
