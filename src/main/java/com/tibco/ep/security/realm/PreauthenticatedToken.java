package com.tibco.ep.security.realm;

/**
 * Marks an authentication token whose account is already authenticated.
 */
public interface PreauthenticatedToken
{
}
