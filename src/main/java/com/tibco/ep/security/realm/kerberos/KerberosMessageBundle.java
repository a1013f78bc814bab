/*
 * Declares the Kerberos realm's message strings, which are used as format patterns; the static
 * block hands this class to MessageBundle.initializeMessages.
 */
package com.tibco.ep.security.realm.kerberos;

import com.tibco.ep.dtm.logging.MessageBundle;

public class KerberosMessageBundle extends MessageBundle
{
    
    public static String KERBEROS_REALM_DESC;
    public static String KERBEROS_SPNEGO_INIT_ERROR;
    
    static
    {
        MessageBundle.initializeMessages(KerberosMessageBundle.class);
    }
    
}
