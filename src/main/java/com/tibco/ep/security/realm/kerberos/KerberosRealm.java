/*
 * Wires Kerberos SPNEGO authentication into the realm framework by copying a KerberosRealmConfig
 * into one SpnegoNegotiator that lives for the realm's whole life. init applies the name,
 * trusted-host and fallback settings and then configures and starts the negotiator. update runs
 * deinit and then init on the same instance. getFilter gives out filters that share that
 * negotiator, so a later update changes how filters already handed out behave. Every state change
 * runs under the realm's own monitor.
 */
package com.tibco.ep.security.realm.kerberos;

import com.tibco.ep.dtm.logging.LoggingCategories;
import com.tibco.ep.dtm.logging.LoggingHelpers;
import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.SecurityRuntimeException;
import com.tibco.ep.security.comm.SecureCommunicationServerConfig;
import com.tibco.ep.security.realm.ConfigManagedRealm;
import com.tibco.ep.security.realm.FallbackUsingRealm;
import com.tibco.ep.security.realm.RealmConfig;
import com.tibco.ep.security.realm.RoleManager;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.text.MessageFormat;

import org.apache.shiro.web.filter.authc.AuthenticationFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements support for the Kerberos authentication.
 *
 */
public final class KerberosRealm extends FallbackUsingRealm implements ConfigManagedRealm
{
    
    /**
     * The Kerberos realm description.
     */
    public static final String REALM_DESC = KerberosMessageBundle.KERBEROS_REALM_DESC;
    
    /**
     * Logger.
     */
    private static Logger DEBUG_LOGGER = LoggerFactory.getLogger(KerberosRealm.class);
    
    /**
     * Kerberos negotiator.
     */
    final private SpnegoNegotiator negotiator;
    
    public KerberosRealm()
    {
        // The negotiator is created once here and never replaced, because init and deinit only
        // reconfigure it.
        this.negotiator = new SpnegoNegotiator();
    }
    
    /**
     * The roleManager argument is neither checked nor read here, which is why update can pass
     * null.
     */
    @Override
    public void init(RealmConfig realmConfig, TrustedHostsManager trustedHostsManager,
            RoleManager roleManager)
    {
        assert realmConfig != null : MessageFormat
                .format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmConfig");
        // Assertions run only with -ea; without it, a config of the wrong type fails at the cast
        // below with a ClassCastException.
        assert realmConfig instanceof KerberosRealmConfig : MessageFormat.format(
                SecurityMessageBundle.REALM_WRONG_CONFIG_TYPE, KerberosRealmConfig.class.getName(),
                realmConfig.getClass().getName());
        assert trustedHostsManager != null : MessageFormat
                .format(SecurityMessageBundle.SECURITY_NULL_VALUE, "trustedHostsManager");
        
        final KerberosRealmConfig kerberosRealmConfig = (KerberosRealmConfig) realmConfig;
        DEBUG_LOGGER.debug("initializing Kerberos realm {}", realmConfig.getName());
        // The same monitor guards update, deinit and getFilter, so copying the configuration and
        // starting the negotiator never interleave with a teardown or with filter creation.
        synchronized (this)
        {
            setName(realmConfig.getName());
            
            super.init();
            
            setTrustedHostsManager(trustedHostsManager);
            setRequireTrustedHostMembership(kerberosRealmConfig.isRequireTrustedHostMembership());
            setFallbackAuthenticationRealm(kerberosRealmConfig.getFallbackAuthenticationRealm());
            
            // All of these setters must run before negotiator.init below, which starts the
            // negotiator with the values set here.
            negotiator.setJaasDebug(kerberosRealmConfig.isJaasDebug());
            negotiator.setKerberosConfigFileName(kerberosRealmConfig.getKerberosConfigFile());
            negotiator.setServerKeytabFileName(kerberosRealmConfig.getServerKeytabFile());
            negotiator.setServerPrincipalName(kerberosRealmConfig.getServerPrincipalName());
            negotiator.setInternalClientLoginConfigFileName(
                    kerberosRealmConfig.getInternalClientLoginConfigFile());
            negotiator.setInternalClientKeytabFileName(
                    kerberosRealmConfig.getInternalClientKeytabFile());
            negotiator.setInternalClientPrincipalName(
                    kerberosRealmConfig.getInternalClientPrincipalName());
            negotiator.setTicketCacheFileName(kerberosRealmConfig.getTicketCacheFile());
            negotiator.setTempFolder(kerberosRealmConfig.getTempFolder());
            
            // A failed negotiator start is logged and not rethrown, so init returns normally and
            // callers such as update never see the failure.
            try
            {
                negotiator.init();
            }
            catch (Exception e)
            {
                final SecurityRuntimeException ex = new SecurityRuntimeException(
                        MessageFormat.format(KerberosMessageBundle.KERBEROS_SPNEGO_INIT_ERROR,
                                getName()),
                        e);
                // The error goes to the DTM security logging category; the exception is built only
                // to carry the formatted message and its cause into that log entry.
                Logger audit = LoggerFactory.getLogger(LoggingCategories.DTM.Security.toString());
                audit.error(
                        LoggingHelpers.throwableToString(ex, true, null),
                        ex);
            }
        }
        DEBUG_LOGGER.debug("initialized Kerberos realm {}", getName());
    }
    
    /**
     * The current trusted hosts manager is handed back to init unchanged.
     */
    @Override
    public void update(RealmConfig realmConfig)
    {
        assert realmConfig != null : MessageFormat
                .format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmConfig");
        // getName here still returns the old name; the message logged after init shows the name
        // taken from the new configuration.
        DEBUG_LOGGER.debug("updating Kerberos realm {} with new configuration", getName());
        // Java monitors are reentrant, so init and deinit can enter their own synchronized blocks
        // while this lock is held, and the deinit–init pair stays atomic towards getFilter.
        synchronized (this)
        {
            deinit(realmConfig);
            init(realmConfig, getTrustedHostsManager(), null);
        }
        DEBUG_LOGGER.debug("updated Kerberos realm {} with new configuration", getName());
    }
    
    /**
     * Only the negotiator is torn down; the name, trusted-host and fallback settings stay until
     * the next init, and the config is only checked for null.
     */
    @Override
    public void deinit(RealmConfig realmConfig)
    {
        assert realmConfig != null : MessageFormat
                .format(SecurityMessageBundle.SECURITY_NULL_VALUE, "realmConfig");
        DEBUG_LOGGER.debug("deinitializing Kerberos realm {}", getName());
        synchronized (this)
        {
            negotiator.deinit();
        }
        DEBUG_LOGGER.debug("deinitialized Kerberos realm {}", getName());
    }
    
    /**
     * The communication config argument is ignored; each call returns a new filter bound to the
     * one shared negotiator.
     */
    @Override
    public AuthenticationFilter getFilter(SecureCommunicationServerConfig secureCommunicationConfig)
    {
        DEBUG_LOGGER.debug("creating authentication filter for Kerberos realm {}", getName());
        synchronized (this)
        {
            return new SpnegoAuthenticationFilter(negotiator);
        }
    }
    
    /**
     * Gets the negotiator.
     * 
     * @return The SPNEGO negotiator.
     */
    public SpnegoNegotiator getNegotiator()
    {
        synchronized (this)
        {
            return negotiator;
        }
    }
    
}
