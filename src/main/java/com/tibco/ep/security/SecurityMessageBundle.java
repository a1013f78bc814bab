/*
 * Message texts as public static, non-final String fields, handed once to
 * MessageBundle.initializeMessages when the class is initialized; FallbackUsingRealm uses two of
 * them as MessageFormat patterns.
 */
package com.tibco.ep.security;

import com.tibco.ep.dtm.logging.MessageBundle;

public class SecurityMessageBundle extends MessageBundle
{
    
    public static String SECURITY_NULL_VALUE;
    public static String REALM_WRONG_CONFIG_TYPE;
    public static String REALM_UNTRUSTED_HOST;
    public static String REALM_NO_FALLBACK_REALM;
    
    static
    {
        MessageBundle.initializeMessages(SecurityMessageBundle.class);
    }
    
}
