/*
 * Tests the Kerberos realm without a KDC: that its provider names the expected config interface
 * and implementation, and how its login rules combine the trusted-host check, preauthenticated
 * tokens and the fallback realm. loginRules binds a DefaultSecurityManager to the thread because
 * FallbackUsingRealm finds its fallback through SecurityUtils. That manager holds both the realm
 * and a plain account realm named local. The @After method unbinds it so no later test inherits
 * that manager.
 */
package com.tibco.ep.security.realm.kerberos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.tibco.ep.dtm.host.RealmHost;
import com.tibco.ep.security.realm.kerberos.SpnegoAuthenticationFilter.SpnegoAuthenticationToken;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.SimpleAccountRealm;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Test;

public class KerberosRealmTest
{
    
    @After
    public void unbind()
    {
        ThreadContext.unbindSecurityManager();
    }
    
    @Test
    public void providerNamesTheRealmAndItsDescription()
    {
        final KerberosRealmInfoProvider provider = new KerberosRealmInfoProvider();
        assertSame(KerberosRealmConfig.class, provider.getRealmConfigInterface());
        assertSame(KerberosRealm.class, provider.getRealmImplClass());
        assertNotNull(provider.getRealmDescription());
    }
    
    @Test
    public void loginRules()
    {
        final SimpleAccountRealm local = new SimpleAccountRealm("local");
        local.addAccount("bob", "secret");
        final KerberosRealm realm = new KerberosRealm();
        ThreadContext.bind(new DefaultSecurityManager(Arrays.asList(realm, local)));
        
        // No Kerberos settings: the negotiator stays disabled, the login rules still apply.
        final Properties settings = new Properties();
        settings.setProperty("name", "kerberos");
        settings.setProperty("requireTrustedHostMembership", "true");
        settings.setProperty("fallbackAuthenticationRealm", "local");
        realm.init(RealmHost.config(KerberosRealmConfig.class, settings),
                new TrustedHostsManager(Collections.singletonList("localhost")), null);
        
        assertEquals("alice", principal(realm, new SpnegoAuthenticationToken("alice", "127.0.0.1")));
        assertThrows(AuthenticationException.class,
                () -> realm.getAuthenticationInfo(new SpnegoAuthenticationToken("alice", "192.0.2.1")));
        
        // A Shiro username and password token is no PreauthenticatedToken, so it goes through the
        // fallback name to the local realm, where bob's password is checked.
        assertEquals("bob", principal(realm, new UsernamePasswordToken("bob", "secret", "localhost")));
        // The local realm's exception comes back unchanged through the fallback.
        assertThrows(IncorrectCredentialsException.class,
                () -> realm.getAuthenticationInfo(new UsernamePasswordToken("bob", "wrong", "localhost")));
        
        // The setter takes effect on the next login, and without a fallback even correct
        // credentials end in UnknownAccountException.
        realm.setFallbackAuthenticationRealm(null);
        assertThrows(UnknownAccountException.class,
                () -> realm.getAuthenticationInfo(new UsernamePasswordToken("bob", "secret", "localhost")));
    }
    
    private static Object principal(KerberosRealm realm, AuthenticationToken token)
    {
        return realm.getAuthenticationInfo(token).getPrincipals().getPrimaryPrincipal();
    }
    
}
