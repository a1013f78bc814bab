package com.tibco.ep.security.realm;

/**
 * The configuration of a realm.
 */
public interface RealmConfig
{
    
    /**
     * Gets the realm name.
     * 
     * @return The realm name.
     */
    String getName();
}
