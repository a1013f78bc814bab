// Stand-in for the server runtime that loads realm plug-ins, which can't be had here. It does that
// runtime's part for the Kerberos realm: finds it through its provider, configures it from a
// settings file, guards every HTTP path with it in embedded Jetty and deinitializes it at shutdown.
package com.tibco.ep.dtm.host;

import com.tibco.ep.security.realm.ConfigManagedRealm;
import com.tibco.ep.security.realm.RealmConfig;
import com.tibco.ep.security.realm.RealmInfoProvider;
import com.tibco.ep.security.realm.kerberos.KerberosRealmConfig;
import com.tibco.ep.security.trustedhosts.TrustedHostsManager;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.web.filter.authc.AuthenticationFilter;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.servlet.AbstractShiroFilter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Runs the Kerberos realm in front of a servlet that answers with the authenticated principal's
 * name.
 */
public final class RealmHost
{
    
    public final ConfigManagedRealm realm;
    
    public final RealmConfig config;
    
    public final Server server;
    
    private RealmHost(ConfigManagedRealm realm, RealmConfig config, Server server)
    {
        this.realm = realm;
        this.config = config;
        this.server = server;
    }
    
    /**
     * Starts the host and runs it until the JVM shuts down.
     * 
     * @param args
     *            The settings file path.
     * @throws Exception
     *             The host could not start.
     */
    public static void main(String[] args) throws Exception
    {
        final Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(args[0])))
        {
            settings.load(in);
        }
        final RealmHost host = start(settings);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try
            {
                host.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }));
        host.server.join();
    }
    
    /**
     * Loads, initializes and serves the Kerberos realm.
     * 
     * @param settings
     *            The realm settings, one per config getter, plus port and trustedHosts.
     * @return The running host.
     * @throws Exception
     *             The host could not start.
     */
    public static RealmHost start(Properties settings) throws Exception
    {
        final RealmInfoProvider provider = ServiceLoader.load(RealmInfoProvider.class).stream()
                .map(ServiceLoader.Provider::get)
                .filter(p -> p.getRealmConfigInterface() == KerberosRealmConfig.class).findFirst()
                .orElseThrow();
        final ConfigManagedRealm realm = provider.getRealmImplClass().getDeclaredConstructor()
                .newInstance();
        final RealmConfig config = config(provider.getRealmConfigInterface(), settings);
        realm.init(config,
                new TrustedHostsManager(Arrays.stream(settings.getProperty("trustedHosts", "")
                        .split(",")).map(String::trim).filter(h -> !h.isEmpty())
                        .collect(Collectors.toList())),
                null);
        
        final AbstractShiroFilter shiroFilter = new AbstractShiroFilter()
        {
        };
        shiroFilter.setSecurityManager(new DefaultWebSecurityManager((Realm) realm));
        final AuthenticationFilter realmFilter = realm.getFilter(null);
        realmFilter.processPathConfig("/**", null);
        
        final ServletContextHandler context = new ServletContextHandler(
                ServletContextHandler.SESSIONS);
        context.addFilter(new FilterHolder(shiroFilter), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(new FilterHolder(realmFilter), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet()
        {
            private static final long serialVersionUID = 1L;
            
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response)
                    throws IOException
            {
                response.setContentType("text/plain");
                response.getWriter().println(SecurityUtils.getSubject().getPrincipal());
            }
        }), "/*");
        
        final Server server = new Server(Integer.parseInt(settings.getProperty("port", "8080")));
        server.setHandler(context);
        server.start();
        return new RealmHost(realm, config, server);
    }
    
    /**
     * Makes a realm configuration that reads each getter's value from the setting named after it:
     * getServerKeytabFile from serverKeytabFile, isJaasDebug from jaasDebug. An empty setting is
     * absent.
     * 
     * @param configInterface
     *            The realm configuration interface.
     * @param settings
     *            The settings.
     * @return The realm configuration.
     */
    public static RealmConfig config(Class<? extends RealmConfig> configInterface,
            Properties settings)
    {
        return configInterface.cast(Proxy.newProxyInstance(configInterface.getClassLoader(),
                new Class<?>[] { configInterface }, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class)
                    {
                        return method.invoke(settings, args);
                    }
                    final String key = method.getName().replaceFirst("^(get|is)", "");
                    final String value = settings.getProperty(
                            Character.toLowerCase(key.charAt(0)) + key.substring(1), "").trim();
                    if (method.getReturnType() == boolean.class)
                    {
                        return Boolean.parseBoolean(value);
                    }
                    if (value.isEmpty())
                    {
                        return null;
                    }
                    return method.getReturnType() == Path.class ? Paths.get(value) : value;
                }));
    }
    
    /**
     * Stops serving and deinitializes the realm.
     * 
     * @throws Exception
     *             The server could not stop.
     */
    public void stop() throws Exception
    {
        server.stop();
        realm.deinit(config);
    }
    
}
