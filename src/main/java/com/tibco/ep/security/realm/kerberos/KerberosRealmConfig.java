package com.tibco.ep.security.realm.kerberos;

import com.tibco.ep.security.realm.FallbackUsingRealmConfig;

import java.nio.file.Path;

/**
 * The Kerberos realm configuration interface.
 *
 */
public interface KerberosRealmConfig extends FallbackUsingRealmConfig
{
    
    /**
     * Gets the Kerberos configuration file name.
     * 
     * @return The Kerberos configuration file name.
     */
    String getKerberosConfigFile();
    
    /**
     * Gets the server keytab file name.
     * 
     * @return The server keytab file name.
     */
    String getServerKeytabFile();
    
    /**
     * Gets the server principal name.
     * 
     * @return The server principal name.
     */
    String getServerPrincipalName();
    
    /**
     * Gets the ticket cache file name.
     * 
     * @return The ticket cache file name.
     */
    String getTicketCacheFile();
    
    /**
     * Gets the JAAS debug mode.
     * 
     * @return is jas debug mode on
     */
    boolean isJaasDebug();
    
    /**
     * Gets the internal client keytab file name.
     * 
     * @return The internal client keytab file name.
     */
    String getInternalClientKeytabFile();
    
    /**
     * Gets the internal client principal name.
     * 
     * @return The internal client principal name.
     */
    String getInternalClientPrincipalName();
    
    /**
     * Gets the internal client login config file name.
     * 
     * @return The internal client login config file name.
     */
    String getInternalClientLoginConfigFile();
    
    /**
     * Internal temporary folder for Kerberos config files.
     * 
     * @return Path of internal temporary folder for Kerberos config files
     */
    Path getTempFolder();
}
