package com.tibco.ep.security.comm;

/**
 * The secure communication configuration of the server whose endpoints a realm's filter guards.
 */
public interface SecureCommunicationServerConfig
{
}
