package com.fenvoro.xml.serialization;

/**
 * XMLConstants is a place where XML strings that are being used
 * through out the application can be put to be defined
 * consistently for every class.
 */
public interface XmlConstants
{
    /*
     * Constants for Request Channel
     */
    
    /// Request
    public static final String REQUEST_ROOT_ELT = "envelope";  
        
    // Request attributes: sparse, transaction, or version 
    public static final String SPARSE_ATTR = "sparse";  
    
    // Request transaction attribute: single or multi.
    public static final String TRANSACTION_ATTR = "transaction";
    /**
     * Interface fields are implicitly public static final. These string constants are inlined into
     * callers at compile time, so changing one needs callers recompiled.
     */
    public static final String TRANSACTION_ATTR_VALUE_SINGLE = "single";

    /**
     * TRANSACTION_ATTR_VALUE_SINGLE and this are the two values defined for TRANSACTION_ATTR.
     */
    public static final String TRANSACTION_ATTR_VALUE_MULTI = "multi";
    
    // Request logout attribute
    public static final String LOGOUT_ATTR = "logout";
    public static final String STOP_ON_ERROR_ATTR = "stopOnError";
    public static final String STREAM_ATTR = "stream";

    // Request set with XML_VERSION_ATTR_VALUE
    public static final String XML_VERSION_ATTR = "version";
    /**
     * A string, because it is written as an attribute value.
     */
    public static final String XML_VERSION_ATTR_VALUE = "3";
    
    // Request authentication 
    public static final String AUTH_ELT = "auth";
        
    // Authentication child elt for username
    public static final String USERNAME_ELT = "username";
    
    // Authentication child elt for password
    public static final String PASSWORD_ELT = "password";
    
    // Authentication child elt for session id
    public static final String SESSION_ID_ELT = "sessionId";
    
    /*
     * Constants for Reply Channel
     */
    
    // Reply
    public static final String REPLY_ROOT_ELT = "crdReply";
    
    // Reply response elt (document)
    public static final String RESPONSE_ELT = "response";
      
    /*
     * Constants for stream service elements that appear within a request
     * envelope.
     */
    
    // Stream Service elt
    public static final String ARGSLIST_ELT = "argsList";
    
    // Stream Service elt
    public static final String ARRAYOF_ELT = "arrayOf";
    
    // Stream Service elt
    public static final String MULTIPART_ELT = "multiPartContent";
    
    // ResultSet from StreamService elt
    public static final String RESULTSET_ELT = "resultSet";
    
    // ResultSet response from StreamService elt
    public static final String RESULTSETRESPONSE_ELT = "resultSetResponse";
    
    // Suffix for bean stream references
    public static final String BEANSTREAM_SUFFIX = "BeanStream";
}
