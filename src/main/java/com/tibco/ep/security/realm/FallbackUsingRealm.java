/*
 * Authentication for realms that accept already-authenticated tokens themselves and pass every
 * other token on to another realm by name. The host sets the trusted hosts manager, the
 * trusted-host requirement and the fallback name through the setters. Shiro then calls
 * doGetAuthenticationInfo for each token: the host check runs first, a PreauthenticatedToken is
 * accepted as it is, and any other token goes to the matching realm of the current security
 * manager. The fields are volatile, so a setter called while reconfiguring on one thread is seen
 * by logins running on others.
 */
package com.tibco.ep.security.realm;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.text.MessageFormat;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.HostAuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.realm.AuthenticatingRealm;
import org.apache.shiro.realm.Realm;

/**
 * A realm that accepts preauthenticated tokens itself and hands any other token to the realm named
 * as its fallback.
 */
public abstract class FallbackUsingRealm extends AuthenticatingRealm
{
    
    /**
     * The trusted hosts manager.
     */
    private volatile TrustedHostsManager trustedHostsManager;
    
    /**
     * Whether a token must come from a trusted host.
     */
    private volatile boolean requireTrustedHostMembership;
    
    /**
     * The name of the fallback realm, or null.
     */
    private volatile String fallbackAuthenticationRealm;
    
    public TrustedHostsManager getTrustedHostsManager()
    {
        return trustedHostsManager;
    }
    
    public void setTrustedHostsManager(TrustedHostsManager trustedHostsManager)
    {
        this.trustedHostsManager = trustedHostsManager;
    }
    
    public void setRequireTrustedHostMembership(boolean requireTrustedHostMembership)
    {
        this.requireTrustedHostMembership = requireTrustedHostMembership;
    }
    
    public void setFallbackAuthenticationRealm(String fallbackAuthenticationRealm)
    {
        this.fallbackAuthenticationRealm = fallbackAuthenticationRealm;
    }
    
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
            throws AuthenticationException
    {
        // The host check comes before the token type, so even a preauthenticated token is refused
        // when it comes from an untrusted host.
        if (requireTrustedHostMembership)
        {
            // A token that is no HostAuthenticationToken gets a null host, and isTrustedHost
            // returns false for null, so such tokens always fail while the requirement is on.
            final String host = token instanceof HostAuthenticationToken
                    ? ((HostAuthenticationToken) token).getHost() : null;
            // trustedHostsManager is dereferenced here without a null check, so it must be set
            // before the requirement is turned on.
            if (!trustedHostsManager.isTrustedHost(host))
            {
                throw new AuthenticationException(MessageFormat
                        .format(SecurityMessageBundle.REALM_UNTRUSTED_HOST, getName(), host));
            }
        }
        
        if (token instanceof PreauthenticatedToken)
        {
            // The token's own principal and credentials come back as the stored ones, so whatever
            // the token claims is accepted, attributed to this realm's name.
            return new SimpleAuthenticationInfo(token.getPrincipal(), token.getCredentials(),
                    getName());
        }
        
        // The fallback is looked up anew on each call, from the security manager bound to the
        // thread or set statically. Shiro throws if there is none, and a manager that is not a
        // RealmSecurityManager offers no realms.
        final SecurityManager securityManager = SecurityUtils.getSecurityManager();
        if (fallbackAuthenticationRealm != null && securityManager instanceof RealmSecurityManager)
        {
            for (Realm realm : ((RealmSecurityManager) securityManager).getRealms())
            {
                // Names are compared exactly and the first match wins. Its result or exception,
                // such as IncorrectCredentialsException for a wrong password, is passed back
                // unchanged.
                if (fallbackAuthenticationRealm.equals(realm.getName()))
                {
                    return realm.getAuthenticationInfo(token);
                }
            }
        }
        // Reached when no fallback name is set or no realm carries it. UnknownAccountException is
        // an AuthenticationException, so callers catching that see this too.
        throw new UnknownAccountException(
                MessageFormat.format(SecurityMessageBundle.REALM_NO_FALLBACK_REALM, getName(),
                        fallbackAuthenticationRealm, token.getPrincipal()));
    }
    
}
