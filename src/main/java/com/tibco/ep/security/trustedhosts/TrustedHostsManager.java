/*
 * Decides trust by address rather than by name. On every call the given host and each configured
 * trusted host are resolved, and one shared address makes the host trusted. The list is copied at
 * construction and only read afterwards, so later changes to the caller's collection have no
 * effect.
 */
package com.tibco.ep.security.trustedhosts;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Knows the hosts that are trusted, and whether a request's host is one of them.
 */
public class TrustedHostsManager
{
    
    /**
     * Logger.
     */
    private static final Logger DEBUG_LOGGER = LoggerFactory.getLogger(TrustedHostsManager.class);
    
    /**
     * The trusted host names or addresses.
     */
    private final List<String> trustedHosts;
    
    /**
     * Constructor.
     * 
     * @param trustedHosts
     *            The trusted host names or addresses.
     */
    public TrustedHostsManager(Collection<String> trustedHosts)
    {
        this.trustedHosts = new ArrayList<>(trustedHosts);
    }
    
    /**
     * Tells whether a host is trusted: one of its addresses is an address of a trusted host.
     * 
     * @param host
     *            A host name or address, or null.
     * @return True if the host is trusted.
     */
    public boolean isTrustedHost(String host)
    {
        // An empty name would resolve to the loopback address.
        if (host == null || host.isEmpty())
        {
            return false;
        }
        final List<InetAddress> addresses;
        try
        {
            addresses = Arrays.asList(InetAddress.getAllByName(host));
        }
        catch (UnknownHostException e)
        {
            DEBUG_LOGGER.debug("host {} does not resolve, it is not trusted", host);
            return false;
        }
        // An empty list trusts no host. Each trusted entry is resolved again on every call, so a
        // change in name resolution applies on the next check.
        for (String trustedHost : trustedHosts)
        {
            try
            {
                for (InetAddress address : InetAddress.getAllByName(trustedHost))
                {
                    // InetAddress equality compares only the raw address, so the names each side
                    // was resolved from don't matter.
                    if (addresses.contains(address))
                    {
                        return true;
                    }
                }
            }
            catch (UnknownHostException e)
            {
                // An entry that does not resolve is skipped, and the remaining entries are still
                // tried.
                DEBUG_LOGGER.debug("trusted host {} does not resolve", trustedHost);
            }
        }
        return false;
    }
    
}
