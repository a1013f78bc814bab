package com.tibco.ep.security.realm;

/**
 * Manages the roles of the realms' accounts.
 */
public interface RoleManager
{
}
