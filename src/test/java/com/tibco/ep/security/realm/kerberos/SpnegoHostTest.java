/*
 * End-to-end tests that start a Kerby KDC once for the class and export keytabs for the
 * HTTP/localhost service and the user alice. The Kerberos realm then runs behind embedded Jetty,
 * with settings pointing at those files. Clients send real SPNEGO tokens that aliceToken builds
 * with JGSS, and the HTTP helpers check the status and the Negotiate challenge. Each test starts
 * its own host, and the @After method stops it, which also deinitializes the realm. lifecycle
 * drives update calls and watches the login file the realm writes into its temp folder.
 */
package com.tibco.ep.security.realm.kerberos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tibco.ep.dtm.host.RealmHost;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.apache.kerby.util.NetworkUtil;
import org.eclipse.jetty.server.ServerConnector;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SPNEGO through the stand-in host against an in-process KDC. One KDC serves the whole JVM, since
 * the negotiator sets the JVM-wide Kerberos and JAAS properties only when they are unset.
 */
public class SpnegoHostTest
{
    
    private static final String REALM = "EXAMPLE.COM";
    
    /**
     * The KDC work directory, holding krb5.conf and both keytabs; set once in startKdc and shared
     * by all tests.
     */
    private static Path kdcDir;
    
    /**
     * The current test's host, stopped after each test unless it has already been cleared.
     */
    private RealmHost host;
    
    @BeforeClass
    public static void startKdc() throws Exception
    {
        kdcDir = Files.createTempDirectory("kdc");
        final SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setWorkDir(kdcDir.toFile());
        kdc.setKdcRealm(REALM);
        kdc.setKdcHost("localhost");
        // TCP only, on a port NetworkUtil reports as free at this moment, so the KDC needs no
        // fixed port.
        kdc.setAllowUdp(false);
        kdc.setKdcTcpPort(NetworkUtil.getServerPort());
        kdc.init();
        kdc.start();
        // Each call creates the principal in REALM and writes its keys to the keytab file. The
        // server reads http.keytab, and aliceToken reads alice.keytab.
        kdc.createAndExportPrincipals(kdcDir.resolve("http.keytab").toFile(), "HTTP/localhost");
        kdc.createAndExportPrincipals(kdcDir.resolve("alice.keytab").toFile(), "alice");
    }
    
    @After
    public void stopHost() throws Exception
    {
        if (host != null)
        {
            host.stop();
        }
    }
    
    /**
     * Builds settings for a host whose server and internal client both log in as HTTP/localhost
     * with the given keytab; each key names the config getter it feeds.
     */
    private static Properties settings(String serverKeytab)
    {
        final Properties settings = new Properties();
        settings.setProperty("name", "kerberos");
        // Port 0 lets Jetty bind a free port, which get reads back from the connector.
        settings.setProperty("port", "0");
        settings.setProperty("kerberosConfigFile", kdcDir.resolve("krb5.conf").toString());
        settings.setProperty("serverKeytabFile", kdcDir.resolve(serverKeytab).toString());
        settings.setProperty("serverPrincipalName", "HTTP/localhost@" + REALM);
        settings.setProperty("internalClientPrincipalName", "HTTP/localhost@" + REALM);
        // The KDC folder is also the temp folder, where init writes its login file.
        settings.setProperty("tempFolder", kdcDir.toString());
        return settings;
    }
    
    /** Alice's SPNEGO token for HTTP@localhost, made with plain JGSS. */
    private static String aliceToken() throws Exception
    {
        // Every test calls this only after RealmHost.start, because nothing here points the JVM at
        // the KDC's krb5.conf and the login relies on the JVM-wide setting the running realm
        // leaves. refreshKrb5Config makes the module reread that configuration before logging in.
        final Map<String, String> options = new HashMap<>();
        options.put("useKeyTab", "true");
        options.put("keyTab", kdcDir.resolve("alice.keytab").toString());
        options.put("principal", "alice@" + REALM);
        options.put("storeKey", "true");
        options.put("doNotPrompt", "true");
        options.put("refreshKrb5Config", "true");
        // The anonymous Configuration answers every entry name with this keytab login, so the name
        // client needs no JAAS file. The null callback handler is never asked, since doNotPrompt
        // is set.
        final LoginContext login = new LoginContext("client", new Subject(), null,
                new Configuration()
                {
                    @Override
                    public AppConfigurationEntry[] getAppConfigurationEntry(String name)
                    {
                        return new AppConfigurationEntry[] { new AppConfigurationEntry(
                                "com.sun.security.auth.module.Krb5LoginModule",
                                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
                    }
                });
        login.login();
        // No credential is passed to createContext, so JGSS takes alice's from the Subject made
        // current by doAs.
        final byte[] token = Subject.doAs(login.getSubject(),
                (PrivilegedExceptionAction<byte[]>) () -> {
                    final GSSManager manager = GSSManager.getInstance();
                    // The host-based name HTTP@localhost stands for the principal HTTP/localhost,
                    // whose key the server holds in http.keytab.
                    final GSSContext context = manager.createContext(
                            manager.createName("HTTP@localhost", GSSName.NT_HOSTBASED_SERVICE),
                            SpnegoNegotiator.GSS_SPNEGO_MECH_OID, null, GSSContext.DEFAULT_LIFETIME);
                    // With empty input, initSecContext returns the first token. The context is
                    // never continued with the server's reply.
                    return context.initSecContext(new byte[0], 0, 0);
                });
        return Base64.getEncoder().encodeToString(token);
    }
    
    private HttpResponse<String> get(String authorization) throws Exception
    {
        // Reads the port Jetty actually bound, since the settings ask for port 0.
        final int port = ((ServerConnector) host.server.getConnectors()[0]).getLocalPort();
        final HttpRequest.Builder request = HttpRequest
                .newBuilder(URI.create("http://localhost:" + port + "/"));
        if (authorization != null)
        {
            request.header("Authorization", authorization);
        }
        // A new client per request, with no authenticator, so each call sends exactly the header
        // given.
        return HttpClient.newHttpClient().send(request.build(),
                HttpResponse.BodyHandlers.ofString());
    }
    
    private void assertRefused(String authorization) throws Exception
    {
        final HttpResponse<String> response = get(authorization);
        // The header is the assertion message, to show which refusal failed.
        assertEquals(authorization, 401, response.statusCode());
        // Optional.get throws if the response has no challenge header at all.
        assertEquals("Negotiate", response.headers().firstValue("WWW-Authenticate").get());
    }
    
    @Test
    public void spnegoLogin() throws Exception
    {
        host = RealmHost.start(settings("http.keytab"));
        // A request without an Authorization header gets the challenge first.
        assertRefused(null);
        
        final HttpResponse<String> response = get("Negotiate " + aliceToken());
        assertEquals(200, response.statusCode());
        // The servlet prints the principal with println, hence the trim.
        assertEquals("alice", response.body().trim());
        // After a successful exchange, the server returns its own token in the challenge header.
        assertTrue(response.headers().firstValue("WWW-Authenticate").get()
                .matches("Negotiate [A-Za-z0-9+/=]+"));
    }
    
    @Test
    public void refusals() throws Exception
    {
        host = RealmHost.start(settings("http.keytab"));
        // Refused in turn: a scheme with no token, an empty token, the wrong scheme with a valid
        // token, text that is not Base64, and three bytes that decode but are no usable token.
        assertRefused("Negotiate");
        assertRefused("Negotiate ");
        assertRefused("Basic " + aliceToken());
        assertRefused("Negotiate not+base64!");
        assertRefused("Negotiate " + Base64.getEncoder().encodeToString(new byte[] { 0x60, 1, 2 }));
    }
    
    @Test
    public void lifecycle() throws Exception
    {
        // Without a server keytab the negotiator is disabled, and the filter refuses a valid token.
        final Properties settings = settings("http.keytab");
        settings.remove("serverKeytabFile");
        host = RealmHost.start(settings);
        assertRefused("Negotiate " + aliceToken());
        
        // With no JAAS login configuration set, init generates the internal client login file in
        // the temp folder. In a missing folder that fails: logged, and the realm stays up.
        System.clearProperty("java.security.auth.login.config");
        settings.setProperty("serverKeytabFile", kdcDir.resolve("http.keytab").toString());
        settings.setProperty("tempFolder", kdcDir.resolve("missing").toString());
        // host.config reads the same Properties on every getter call, so the edits above are what
        // this update sees.
        host.realm.update(host.config);
        assertFalse(((KerberosRealm) host.realm).getNegotiator().isInitialized());
        
        // A server principal that can't be parsed fails the login: not initialized, and refused.
        final Path tempFolder = Files.createTempDirectory(kdcDir, "temp");
        settings.setProperty("tempFolder", tempFolder.toString());
        settings.setProperty("serverPrincipalName", "HTTP//localhost@" + REALM);
        host.realm.update(host.config);
        assertFalse(((KerberosRealm) host.realm).getNegotiator().isInitialized());
        assertRefused("Negotiate " + aliceToken());
        // Taken while only the failed init's login file exists; the check below indexes its first
        // entry, so that init must have written one.
        final File[] failedLoginFiles = tempFolder.toFile().listFiles();
        
        // The filter made before the updates sees the new settings. The update's deinit deleted
        // the login file the failed init wrote, and its init wrote a new one.
        settings.setProperty("serverPrincipalName", "HTTP/localhost@" + REALM);
        host.realm.update(host.config);
        assertEquals(200, get("Negotiate " + aliceToken()).statusCode());
        assertFalse(failedLoginFiles[0].exists());
        final File[] loginFiles = tempFolder.toFile().listFiles();
        // The folder is private to this test, so the single file must be the login file the last
        // init wrote.
        assertEquals(1, loginFiles.length);
        assertTrue(loginFiles[0].getName().matches("login.*\\.conf"));
        
        // deinit deletes it.
        host.stop();
        // Cleared so the @After method does not stop the host a second time.
        host = null;
        assertFalse(loginFiles[0].exists());
    }

}
