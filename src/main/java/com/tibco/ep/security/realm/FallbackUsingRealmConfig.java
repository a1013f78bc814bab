package com.tibco.ep.security.realm;

/**
 * The configuration of a realm that hands the tokens it does not authenticate itself to another
 * realm.
 */
public interface FallbackUsingRealmConfig extends RealmConfig
{
    
    /**
     * Gets whether a request must come from a trusted host.
     * 
     * @return True if a request must come from a trusted host.
     */
    boolean isRequireTrustedHostMembership();
    
    /**
     * Gets the name of the realm that authenticates the tokens this realm does not.
     * 
     * @return The fallback realm name, or null.
     */
    String getFallbackAuthenticationRealm();
}
