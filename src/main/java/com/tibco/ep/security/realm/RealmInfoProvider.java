package com.tibco.ep.security.realm;

/**
 * Names a realm's configuration interface, its implementation and its description, so a host can
 * find the realm through a ServiceLoader.
 */
public interface RealmInfoProvider
{
    
    /**
     * Gets the realm configuration interface.
     * 
     * @return The realm configuration interface.
     */
    Class<? extends RealmConfig> getRealmConfigInterface();
    
    /**
     * Gets the realm implementation class.
     * 
     * @return The realm implementation class.
     */
    Class<? extends ConfigManagedRealm> getRealmImplClass();
    
    /**
     * Gets the realm description.
     * 
     * @return The realm description.
     */
    String getRealmDescription();
}
