package com.tibco.ep.security.realm;

import com.tibco.ep.security.comm.SecureCommunicationServerConfig;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import org.apache.shiro.web.filter.authc.AuthenticationFilter;

/**
 * A realm that a host creates, configures and tears down from its configuration.
 */
public interface ConfigManagedRealm
{
    
    /**
     * Initializes the realm.
     * 
     * @param realmConfig
     *            The realm configuration.
     * @param trustedHostsManager
     *            The trusted hosts manager.
     * @param roleManager
     *            The role manager.
     */
    void init(RealmConfig realmConfig, TrustedHostsManager trustedHostsManager,
            RoleManager roleManager);
    
    /**
     * Reconfigures the realm.
     * 
     * @param realmConfig
     *            The new realm configuration.
     */
    void update(RealmConfig realmConfig);
    
    /**
     * Tears the realm down.
     * 
     * @param realmConfig
     *            The realm configuration.
     */
    void deinit(RealmConfig realmConfig);
    
    /**
     * Gets a filter that authenticates requests against this realm.
     * 
     * @param secureCommunicationConfig
     *            The secure communication configuration of the server.
     * @return The authentication filter.
     */
    AuthenticationFilter getFilter(SecureCommunicationServerConfig secureCommunicationConfig);
}
