/*
 * Authenticates HTTP clients through SPNEGO on the server side. Setters fill configuration fields
 * that isEnabled checks, and init uses them to log the server principal in through JAAS with a
 * keytab into serverSubject, then gets a GSSManager while acting as that subject. negotiate takes
 * one client token per call, building a fresh acceptor credential and context under serverSubject,
 * and returns either response data to continue or the established client principal and any
 * delegated credential. init may also write a temporary JAAS login file for the initiate side and
 * point system properties at it and at the Kerberos config; deinit logs out and removes that file.
 * init must succeed before negotiate returns anything but null.
 */
package com.tibco.ep.security.realm.kerberos;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.xml.bind.DatatypeConverter;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every instance method that touches state is synchronized, so setters, init, negotiate and deinit
 * never overlap on one instance.
 */
public class SpnegoNegotiator {
	
	
	/**
	 * negotiate compares the client token's first byte with this value; on a match the fresh
	 * context is fed FAKE_INIT_TOKEN before the client's token.
	 */
	private static final byte TARGET_TOKEN_TAG = (byte)0xA1;
	/**
	 * Parsed once at class load and passed to acceptSecContext only in the priming step in
	 * negotiate.
	 */
	private static final byte[] FAKE_INIT_TOKEN = DatatypeConverter.parseHexBinary("602D06062B0601050502A0233021A0123010060329010106092A864886F712010202A20B0409010203040506070809");
	
	private static final Logger DEBUG_LOGGER = LoggerFactory.getLogger(SpnegoNegotiator.class);
	private static final String JAAS_LOGIN_CONFIG_FILE_SYS_PROP = "java.security.auth.login.config";
	private static final String KERB_CONFIG_FILE_SYS_PROP = "java.security.krb5.conf";
	private static final String KERB_TICKET_CACHE_ENV_VAR = "KRB5CCNAME";
	
	/**
	 * NT_GSS_KRB5_PRINCIPAL is the name type used by createSPN; the two mechanism Oids make up the
	 * mechanism list of the acceptor credential in negotiate.
	 */
	static final Oid NT_GSS_KRB5_PRINCIPAL;
	static final Oid GSS_SPNEGO_MECH_OID;
	static final Oid GSS_KRB5_MECH_OID;
	static {
		// The Oid constructor declares GSSException, so a failure is rethrown unchecked and the
		// class fails to load.
		try {
			NT_GSS_KRB5_PRINCIPAL = new Oid("1.2.840.113554.1.2.2.1");
			GSS_SPNEGO_MECH_OID = new Oid("1.3.6.1.5.5.2");
			GSS_KRB5_MECH_OID = new Oid("1.2.840.113554.1.2.2");
		} catch (GSSException g) {
			throw new RuntimeException(g);
		}
	}
	
	/**
	 * Used only when the java.security.krb5.conf property is not already set; either one satisfies
	 * isEnabled.
	 */
	private String kerberosConfigFileName;
	/**
	 * When null, init fills it from the KRB5CCNAME environment variable; the server login options
	 * and the generated client file include it only when it is non-null.
	 */
	private String ticketCacheFileName;
	private boolean jaasDebug;
	private String serverKeytabFileName;
	private String serverPrincipalName;
	/**
	 * init defaults this to the server keytab when it is left null.
	 */
	private String internalClientKeytabFileName;
	private String internalClientPrincipalName;
	private String internalClientLoginConfigFileName;
	/**
	 * Non-null only while a generated login file exists; deinit uses it to decide whether to
	 * delete the file and clear the JAAS property.
	 */
	private Path internalClientLoginConfigFile;
	/**
	 * Directory for the generated login file; null means the platform default temp directory.
	 */
	private Path tempFolder;
	
	/**
	 * Receives the server principal and keys from the JAAS login and is the identity under which
	 * GSSManager creation and every negotiation run.
	 */
	private final Subject serverSubject = new Subject();
	
	/**
	 * Set only after a successful login, so it doubles as the initialized flag.
	 */
	private LoginContext loginContext;
	private GSSManager gssManager;
	
	public synchronized boolean isInitialized() {
		return loginContext != null;
	}
	
	synchronized void setJaasDebug(boolean jaasDebug) {
		this.jaasDebug = jaasDebug;
	}
	synchronized public boolean isJaasDebug() {
		return jaasDebug;
	}
	
	synchronized void setKerberosConfigFileName(String kerberosConfigFileName) {
		this.kerberosConfigFileName = kerberosConfigFileName;
	}
	synchronized public String getKerberosConfigFileName() {
		return kerberosConfigFileName;
	}
	
	synchronized void setServerKeytabFileName(String serverKeytabFileName) {
		this.serverKeytabFileName = serverKeytabFileName;
	}
	synchronized public String getServerKeytabFileName() {
		return serverKeytabFileName;
	}
	
	synchronized void setServerPrincipalName(String serverPrincipalName) {
		this.serverPrincipalName = serverPrincipalName;
	}
	synchronized public String getServerPrincipalName() {
		return serverPrincipalName;
	}
	
	synchronized void setInternalClientKeytabFileName(String internalClientKeytabFileName) {
		this.internalClientKeytabFileName = internalClientKeytabFileName;
	}
	synchronized public String getInternalClientKeytabFileName() {
		return internalClientKeytabFileName;
	}

	synchronized void setInternalClientLoginConfigFileName(String internalClientLoginConfigFileName) {
		this.internalClientLoginConfigFileName = internalClientLoginConfigFileName;
	}
	synchronized public String getInternalClientLoginConfigFileName() {
		return internalClientLoginConfigFileName;
	}
	
	synchronized void setInternalClientPrincipalName(String internalClientPrincipalName) {
		this.internalClientPrincipalName = internalClientPrincipalName;
	}
	synchronized public String getInternalClientPrincipalName() {
		return internalClientPrincipalName;
	}

	synchronized void setTicketCacheFileName(String ticketCacheFileName) {
		this.ticketCacheFileName = ticketCacheFileName;
	}
	synchronized public String getTicketCacheFileName() {
		return ticketCacheFileName;
	}
	
	synchronized void setTempFolder(Path tempFolder) {
		this.tempFolder = tempFolder;
	}
	synchronized public Path getTempFolder() {
		return tempFolder;
	}
	
	/**
	 * Requires the server keytab and principal, a Kerberos config from the system property or
	 * kerberosConfigFileName, and one client-side source: a principal for a generated login file,
	 * a supplied login file, or an existing JAAS property. For example, a keytab and principal
	 * with krb5.conf set as a property, but no client principal, login file or JAAS property,
	 * yields false, so init skips the login.
	 */
	synchronized boolean isEnabled() {
		return serverKeytabFileName != null && serverPrincipalName != null &&
				(System.getProperty(KERB_CONFIG_FILE_SYS_PROP) != null || kerberosConfigFileName != null) &&
				(internalClientPrincipalName != null || 
						internalClientLoginConfigFileName != null || System.getProperty(JAAS_LOGIN_CONFIG_FILE_SYS_PROP) != null);
	}
	
	/**
	 * Built anew on each call from the current fields, so setter changes take effect at the next
	 * login. The name argument is ignored and exactly one REQUIRED Krb5LoginModule entry comes
	 * back, acting as acceptor (isInitiator false) with its key taken from serverKeytabFileName
	 * and kept by storeKey.
	 */
	private final Configuration serverLoginConfig = new Configuration() {
		@Override
		public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
			Map<String, String> options = new HashMap<String, String>();
			options.put("refreshKrb5Config", "true");
			options.put("useTicketCache", "true");
			// Added only when known, so no null option value reaches the login module.
			if (ticketCacheFileName != null) {
				options.put("ticketCache", ticketCacheFileName);
			}
			options.put("renewTGT", "true");
			options.put("doNotPrompt", "true");
			options.put("useKeyTab", "true");
			options.put("keyTab", serverKeytabFileName);
			options.put("storeKey", "true");
			options.put("principal", serverPrincipalName);
			options.put("isInitiator", "false");
			options.put("debug", Boolean.toString(jaasDebug));
			
			return new AppConfigurationEntry[] { new AppConfigurationEntry(
					"com.sun.security.auth.module.Krb5LoginModule",
					AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
		}
	};
	
	/**
	 * The built array always has length one, so index 0 is the entry the server login uses.
	 */
	public synchronized AppConfigurationEntry getAppConfigurationEntry() {
		return serverLoginConfig.getAppConfigurationEntry("")[0];
	}
	
	/**
	 * Fills in defaults, then sets the system properties and logs in only when isEnabled holds.
	 * When it does not, or the login fails, loginContext stays null and isInitialized reports
	 * false. negotiate depends on gssManager, which only this method sets.
	 */
	synchronized void init() throws LoginException, PrivilegedActionException, IOException {
		// Set defaults and log the configuration
		if (internalClientKeytabFileName == null) {
			internalClientKeytabFileName = serverKeytabFileName;
		}
		if (ticketCacheFileName == null) {
			// May still be null if the environment variable is unset.
			ticketCacheFileName = System.getenv(KERB_TICKET_CACHE_ENV_VAR);
		}
		DEBUG_LOGGER.trace("JAAS debug: {}", jaasDebug);
		DEBUG_LOGGER.trace("Ticket cache file: {}", ticketCacheFileName);
		DEBUG_LOGGER.trace("Kerberos configuration file: {}", kerberosConfigFileName);
		DEBUG_LOGGER.trace("Server principal name: {}", serverPrincipalName);
		DEBUG_LOGGER.trace("Server keytab: {}", serverKeytabFileName);
		DEBUG_LOGGER.trace("Internal login configuration file: {}", internalClientLoginConfigFileName);
		DEBUG_LOGGER.trace("Internal client principal name: {}", internalClientPrincipalName);
		DEBUG_LOGGER.trace("Internal client keytab: {}", internalClientKeytabFileName);
		DEBUG_LOGGER.trace("Temp folder: {}", tempFolder);
		DEBUG_LOGGER.trace("{}: {}", KERB_TICKET_CACHE_ENV_VAR, System.getenv(KERB_TICKET_CACHE_ENV_VAR));
		DEBUG_LOGGER.trace("{}: {}", KERB_CONFIG_FILE_SYS_PROP, System.getProperty(KERB_CONFIG_FILE_SYS_PROP));
		DEBUG_LOGGER.trace("{}: {}", JAAS_LOGIN_CONFIG_FILE_SYS_PROP, System.getProperty(JAAS_LOGIN_CONFIG_FILE_SYS_PROP));
		
		if (!isEnabled()) {
			DEBUG_LOGGER.debug("SPNEGO is missing required configuration, no GSS initialization performed");
			
		} else {
			// The Kerberos lib and JAAS consult the "java.security.krb5.conf" and
			// "java.security.auth.login.config" System properties, so make sure those are
			// set up according to the SPNEGO configuration
			maybeCreateInternalClientJAASLoginConfig();
			// Runs after the JAAS step and before the login, so the Kerberos library sees the
			// chosen config; an already set property is left as it is.
			maybeSetKerberosConfigFileProperty();
			
			DEBUG_LOGGER.debug("Initializing GSS");
			// A null callback handler is enough because the options set doNotPrompt and read the
			// key from the keytab. If login throws, the LoginException propagates and loginContext
			// is never assigned.
			LoginContext serverLoginContext = new LoginContext("", serverSubject, null,  serverLoginConfig);
			serverLoginContext.login();
			// Assigned only after login succeeds, so isInitialized turns true only for a logged-in
			// subject.
			loginContext = serverLoginContext;
			
			if (DEBUG_LOGGER.isDebugEnabled()) {
				DEBUG_LOGGER.debug("logged in via JAAS Kerberos as: ");
				for(Principal p : serverSubject.getPrincipals()) {
					  DEBUG_LOGGER.debug(" - {}",p);
				}
			}
			// negotiate later uses this manager, also inside doAs on serverSubject, to create
			// names, credentials and contexts.
			gssManager = Subject.doAs(serverSubject, new PrivilegedExceptionAction<GSSManager>() {
				@Override
				public GSSManager run() throws GSSException {
					return GSSManager.getInstance();
				}
			});
		}
	}
	
	
	/**
	 * Logout failures are only logged. Only a login file this class generated is deleted, together
	 * with the system property naming it; a caller-supplied file is never touched.
	 */
	synchronized void deinit() {
		if (loginContext != null) {
			DEBUG_LOGGER.trace("destroying GSS login context");
			try {
				loginContext.logout();
			} catch (LoginException e) {
				DEBUG_LOGGER.debug("error closing GSS login context", e);
			}
			// Cleared even when logout failed, so isInitialized turns false and negotiate returns
			// null until init runs again.
			loginContext = null;
		}
		
		if (internalClientLoginConfigFile != null) {
			DEBUG_LOGGER.trace("deleting internal client JAAS login configuration file {}", internalClientLoginConfigFile);
			try {
				Files.deleteIfExists(internalClientLoginConfigFile);
			} catch (IOException e) {
				DEBUG_LOGGER.debug(MessageFormat.format("error deleting internal client JAAS login configuration file {0}",
						internalClientLoginConfigFile), e);
			}
			internalClientLoginConfigFile = null;
			// Cleared only in this branch, so a property set before init, or one pointing at a
			// caller-supplied file, is kept.
			System.clearProperty(JAAS_LOGIN_CONFIG_FILE_SYS_PROP);
		}
	}
	
	/**
	 * If SPNEGO authentication is enabled, attempts to negotiate the provided authentication
	 * data. If the context completes successfully, the Kerberos principal is returned as part
	 * of the status. If SPNEGO is not enabled or not initialized, returns null.
	 * 
	 * @param hostName host name used to build the server's HTTP service principal
	 * @param reqAuthData SPNEGO authentication data received from the client
	 * @return the negotiation status, or null if SPNEGO is not enabled or not initialized
	 */
	synchronized SpnegoNegotiationStatus negotiate(final String hostName, final byte[] reqAuthData) throws GSSException {
		
		// Checked on every call because setters can still change fields after init; a
		// configuration made incomplete later yields null even with a live login.
		if (!isEnabled() || !isInitialized()) {
			return null;
		}
		
		try {
			return Subject.doAs(serverSubject, new PrivilegedExceptionAction<SpnegoNegotiationStatus>() {
				@Override
				public SpnegoNegotiationStatus run() {
					try {
						DEBUG_LOGGER.trace("Starting SPNEGO negotiation by creating server GSS credential");
						
						// A new acceptor-only credential for HTTP/hostName is built on each call.
						// It and the context are disposed in the finally blocks, so no GSS object
						// outlives the call.
						GSSCredential gssCredential =
								gssManager.createCredential(createSPN(hostName), GSSCredential.INDEFINITE_LIFETIME,  
										new Oid[]{GSS_SPNEGO_MECH_OID, GSS_KRB5_MECH_OID}, GSSCredential.ACCEPT_ONLY);
						try {
							DEBUG_LOGGER.trace("Creating server GSS context from credential");
							GSSContext gssContext = gssManager.createContext(gssCredential);
							try {
								// The length check keeps an empty token from being indexed at byte
								// 0. When the first byte is TARGET_TOKEN_TAG, the new context is
								// first given FAKE_INIT_TOKEN, so it has already been started when
								// the client's token reaches it.
								if (reqAuthData.length > 0 && reqAuthData[0] == TARGET_TOKEN_TAG) {
									DEBUG_LOGGER.trace("Received SPNEGO targ token, priming our GSS context to process it");
									gssContext.acceptSecContext(FAKE_INIT_TOKEN, 0, FAKE_INIT_TOKEN.length);
								}
								
								DEBUG_LOGGER.trace("Attempting accept of GSS security context using provided SPNEGO authentication data");
								// By the GSS API contract the result is null when no token needs
								// to go back to the client, and it is passed on unchanged in
								// either status.
								byte[] resAuthData = gssContext.acceptSecContext(reqAuthData, 0, reqAuthData.length);
								
								if (!gssContext.isEstablished()) {
									// negotiations need to continue, so return the response authentication
									// data to use and leave the principals and cred null
									DEBUG_LOGGER.debug("Negotiation context is not yet established, continuing SPNEGO negotiation");
									return new SpnegoNegotiationStatus(resAuthData, false, null, null, null);
									
								} else {
									DEBUG_LOGGER.debug("Successful SPNEGO negotiation");
									
									DEBUG_LOGGER.trace("Remaining lifetime in seconds = {}", gssContext.getLifetime());
									DEBUG_LOGGER.trace("Context mechanism = {}", gssContext.getMech());
									DEBUG_LOGGER.trace("Initiator = {}", gssContext.getSrcName());
									DEBUG_LOGGER.trace("Acceptor = {}", gssContext.getTargName());
									DEBUG_LOGGER.trace("Privacy is{} available", gssContext.getConfState() ? "" : " not");
									DEBUG_LOGGER.trace("Integrity is{} available", gssContext.getIntegState() ? "" : " not");
									
									String principal;
									if (gssContext.getSrcName() != null) {
										principal = gssContext.getSrcName().toString();
										
									} else {
										// use a generic client principal if a Kerberos one is not provided
										principal = "unknown@UNKNOWN";
									}
									
									// The delegated credential is read only when delegation was
									// granted, and otherwise null; it and the name are read here,
									// before the finally block disposes the context.
									return new SpnegoNegotiationStatus(
											resAuthData, true, new KerberosPrincipal(principal),
											gssContext.getCredDelegState() ? gssContext.getDelegCred() : null, null);
								}
								
							} finally {
								gssContext.dispose();
							}
						} finally {
							gssCredential.dispose();
						}
					} catch (GSSException e) {
						DEBUG_LOGGER.debug("Error establishing negotiation context: " + e, e);
						// GSS errors are returned inside the status, with no response data,
						// instead of being thrown, so only failures outside this catch reach the
						// PrivilegedActionException handler.
						return new SpnegoNegotiationStatus(null, false, null, null, e);
					}
				}
			});
		} catch (PrivilegedActionException e) {
			// Unwraps the cause so callers only ever see GSSException; any other cause is wrapped
			// in a GSSException with code FAILURE and attached as its cause.
			if (e.getCause() instanceof GSSException) {
				throw (GSSException) e.getCause();
			} else {
				GSSException gssEx = new GSSException(GSSException.FAILURE);
				gssEx.initCause(e.getCause());
				throw gssEx;
			}
		}
	}
	
	private GSSName createSPN(String serverHostName) throws GSSException {
		// For hostName example.org this asks for the name HTTP/example.org with the
		// NT_GSS_KRB5_PRINCIPAL name type. It needs gssManager, so it is only usable after init.
		return gssManager.createName("HTTP/" + serverHostName, NT_GSS_KRB5_PRINCIPAL);
	}
	
	private void maybeCreateInternalClientJAASLoginConfig() throws IOException {
		
		// The Kerberos/JAAS libraries expect the GSS initiate configuration to have a
		// "com.sun.security.jgss.krb5.initiate" profile with some required settings for
		// the Kerberos credential. If no login configuration file is specified, construct
		// one now; in either case set the JAAS config file property.
		// If the JAAS config already has been set, assume it is correct and continue.
		
		if (System.getProperty(JAAS_LOGIN_CONFIG_FILE_SYS_PROP) != null) {
			DEBUG_LOGGER.debug("System property {} has been set, " +
					"expecting com.sun.security.jgss.krb5.initiate profile in " +
					"JAAS login configuration at \"{}\"",
					JAAS_LOGIN_CONFIG_FILE_SYS_PROP, System.getProperty(JAAS_LOGIN_CONFIG_FILE_SYS_PROP));
			
		} else if (internalClientLoginConfigFileName == null) {
			DEBUG_LOGGER.debug("System property {} has not been set and no login configuration file specified, creating internal client JAAS login " +
					"configuration with principal \"{}\" and keytab \"{}\"",
					JAAS_LOGIN_CONFIG_FILE_SYS_PROP, internalClientPrincipalName, internalClientKeytabFileName);
			StringBuilder loginConfStr = new StringBuilder();
			// Each line ends with %n, the platform line separator. Path values pass through
			// quoteForWindows before being placed inside quotes.
			loginConfStr.append(String.format("com.sun.security.jgss.krb5.initiate {%n"));
			loginConfStr.append(String.format("  com.sun.security.auth.module.Krb5LoginModule required%n"));
			loginConfStr.append(String.format("  refreshKrb5Config=true%n"));
			loginConfStr.append(String.format("  useTicketCache=true%n"));
			if (ticketCacheFileName != null) {
				loginConfStr.append(String.format("  ticketCache=\"%s\"%n", quoteForWindows(ticketCacheFileName)));
			}
			loginConfStr.append(String.format("  renewTGT=true%n"));
			loginConfStr.append(String.format("  doNotPrompt=true%n"));
			loginConfStr.append(String.format("  useKeyTab=true%n"));
			loginConfStr.append(String.format("  keyTab=\"%s\"%n", quoteForWindows(internalClientKeytabFileName)));
			loginConfStr.append(String.format("  storeKey=true%n"));
			loginConfStr.append(String.format("  principal=\"%s\"%n", internalClientPrincipalName));
			loginConfStr.append(String.format("  isInitiator=true%n"));
			loginConfStr.append(String.format("  debug=%b%n", jaasDebug));
			loginConfStr.append(String.format("  ;%n"));
			loginConfStr.append(String.format("};%n"));
			
			if (tempFolder != null) {
				// createTempFile yields a unique name that starts with login and ends with .conf,
				// and the field is set before writing, so deinit deletes the file even if the
				// write below fails.
				internalClientLoginConfigFile = Files.createTempFile(tempFolder, "login", ".conf");
			} else {
				internalClientLoginConfigFile = Files.createTempFile("login", ".conf");
			}
			
			// try-with-resources closes the writer whether or not the write succeeds.
			try (Writer fw = Files.newBufferedWriter(internalClientLoginConfigFile)) {
				fw.write(loginConfStr.toString());
				fw.flush();
			}
			// Set only after the file is fully written, so JAAS never reads a partial file through
			// this property.
			System.setProperty(JAAS_LOGIN_CONFIG_FILE_SYS_PROP, internalClientLoginConfigFile.toString());
			DEBUG_LOGGER.debug("Set {} system property to {}", JAAS_LOGIN_CONFIG_FILE_SYS_PROP, internalClientLoginConfigFile);
			
		} else {
			
			System.setProperty(JAAS_LOGIN_CONFIG_FILE_SYS_PROP, internalClientLoginConfigFileName);
			DEBUG_LOGGER.debug("Set {} system property to {}", JAAS_LOGIN_CONFIG_FILE_SYS_PROP, internalClientLoginConfigFileName);
		}

		// Despite the JAAS configuration file property being set as a System property, it seems later effort to initialize the
		// Kerberos login context does not use the loaded configuration. Clearing the current configuration and forcing it to
		// be reloaded helps this process succeed
		DEBUG_LOGGER.debug("Clearing any existing JAAS login configuration so a new configuration will be loaded on next use");
		Configuration.setConfiguration(null);
	}
	
	private void maybeSetKerberosConfigFileProperty() {
		// Leaves an already set property untouched; when neither source exists nothing is set,
		// though isEnabled would then have kept init from calling this.
		if (System.getProperty(KERB_CONFIG_FILE_SYS_PROP) != null) {
			DEBUG_LOGGER.debug("System property {} has been set, " +
					"expecting Kerberos configuration at \"{}\"",
					KERB_CONFIG_FILE_SYS_PROP, System.getProperty(KERB_CONFIG_FILE_SYS_PROP));
			
		} else if (kerberosConfigFileName != null) {
			System.setProperty(KERB_CONFIG_FILE_SYS_PROP, kerberosConfigFileName);
			DEBUG_LOGGER.debug("Set {} system property to {}", KERB_CONFIG_FILE_SYS_PROP, kerberosConfigFileName);
		} 
	}
	
	private String quoteForWindows(String filePath) {
		// Only backslashes are doubled, so a keytab path C:\k\a.keytab is written as
		// C:\\k\\a.keytab.
		return filePath.replace("\\", "\\\\");
	}
}
