package com.tibco.ep.security.realm.kerberos;

import com.tibco.ep.security.SecurityMessageBundle;
import com.tibco.ep.security.realm.PreauthenticatedToken;

import java.text.MessageFormat;
import java.util.Base64;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.web.filter.authc.AuthenticatingFilter;
import org.apache.shiro.web.util.WebUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authentication filter for SPNEGO authentication.
 *
 */
public class SpnegoAuthenticationFilter extends AuthenticatingFilter
{
    
    /**
     * An authentication token to authenticate SPNEGO requests. The token account is already
     * authenticated.
     */
    public static final class SpnegoAuthenticationToken extends UsernamePasswordToken
            implements PreauthenticatedToken
    {
        private static final long serialVersionUID = 5773800713406984038L;
        
        /**
         * Constructor.
         * 
         * @param username
         *            The authentication account name.
         * @param host
         *            The request host.
         */
        public SpnegoAuthenticationToken(String username, String host)
        {
            // The password is empty because the SPNEGO exchange has already authenticated the
            // account; the rememberMe flag is true.
            super(username, new char[] {}, true, host);
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see org.apache.shiro.authc.UsernamePasswordToken#getCredentials()
         */
        @Override
        public Object getCredentials()
        {
            /*
             * The token itself is returned as the credentials; the password array stays empty.
             */
            return this;
        }
        
    }
    
    /**
     * Logger.
     */
    private static final Logger DEBUG_LOGGER = LoggerFactory
            .getLogger(SpnegoAuthenticationFilter.class);
    
    /**
     * Authorization header.
     */
    private static final String AUTHORIZATION_HEADER = "Authorization";
    
    /**
     * Authentication header.
     */
    private static final String AUTHENTICATE_HEADER = "WWW-Authenticate";
    
    /**
     * Principal attribute name.
     */
    private static final String SHIRO_PRINCIPAL_ATTR = "___SHIRO_PRINCIPAL";
    
    /**
     * SPNEGO authentication scheme.
     */
    private static final String SPNEGO_AUTH_SCHEME = "Negotiate";
    
    /**
     * The SPNEGO negotiator.
     */
    private final SpnegoNegotiator negotiator;
    
    /**
     * Constructor.
     * 
     * @param negotiator
     *            The SPNEGO negotiator to use during SPNEGO filtering.
     */
    SpnegoAuthenticationFilter(SpnegoNegotiator negotiator)
    {
        assert negotiator != null : MessageFormat
                .format(SecurityMessageBundle.SECURITY_NULL_VALUE, "negotiator");
        
        this.negotiator = negotiator;
    }
    
    /**
     * Gets the negotiator used by this filter.
     * 
     * @return The negotiator.
     */
    SpnegoNegotiator getNegotiator()
    {
        return negotiator;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.apache.shiro.web.filter.authc.AuthenticatingFilter#createToken(javax.servlet.
     * ServletRequest, javax.servlet.ServletResponse)
     */
    @Override
    protected AuthenticationToken createToken(ServletRequest request, ServletResponse response)
    {
        assert request != null : MessageFormat
                .format(SecurityMessageBundle.SECURITY_NULL_VALUE, "request");
        assert response != null : MessageFormat
                .format(SecurityMessageBundle.SECURITY_NULL_VALUE, "response");
        
        // The attribute is set by negotiate() only once negotiation is established. executeLogin
        // calls this only after negotiate() returned true.
        return new SpnegoAuthenticationToken((String) request.getAttribute(SHIRO_PRINCIPAL_ATTR),
                getHost(request));
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.apache.shiro.web.filter.authc.AuthenticationFilter#onAccessDenied(javax.servlet.
     * ServletRequest, javax.servlet.ServletResponse)
     */
    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response)
            throws Exception
    {
        assert request != null : MessageFormat
                .format(SecurityMessageBundle.SECURITY_NULL_VALUE, "request");
        assert response != null : MessageFormat
                .format(SecurityMessageBundle.SECURITY_NULL_VALUE, "response");
        
        // On false, negotiate() has already set the 401 response and any challenge header, and
        // returning false stops the filter chain.
        if (!negotiate(request, response))
        {
            return false;
        }
        
        /*
         * Negotiation passed, use the created SPNEGO authentication token to execute a Shiro realm
         * login.
         */
        if (!executeLogin(request, response))
        {
            // The realm rejected the negotiated principal. This replaces the reply token in
            // WWW-Authenticate with the bare scheme.
            setUnauthorizedResponse(response);
            return false;
        }
        
        return true;
    }
    
    /**
     * Attempts SPNEGO authentication negotiation.
     * 
     * @param request
     *            The request to process.
     * @param response
     *            The response to set, if required.
     * @return True if SPNEGO negotiation established succesfully, false otherwise.
     * @throws Exception
     *             A negotiation error occurred
     */
    private boolean negotiate(ServletRequest request, ServletResponse response) throws Exception
    {
        final String path = WebUtils.toHttp(request).getContextPath()
                + WebUtils.toHttp(request).getPathInfo();
        
        /*
         * Extract the SPNEGO authorization data from the authorization header.
         */
        final String authHeader = WebUtils.toHttp(request).getHeader(AUTHORIZATION_HEADER);
        if (authHeader == null)
        {
            /*
             * No authorization info, return unauthorized with SPNEGO auth scheme request.
             */
            DEBUG_LOGGER.debug(
                    "no authorization info, sending unauthorized with SPNEGO \"{}\" request for {}",
                    SPNEGO_AUTH_SCHEME, path);
            setUnauthorizedResponse(response);
            return false;
        }
        // The expected form is "<scheme> <base64>". For "Negotiate YII", idx is 9 and the token is
        // "YII". A missing space, or a trailing space with no token after it, is rejected.
        final int idx = authHeader.indexOf(' ');
        if (idx == -1 || idx == authHeader.length() - 1)
        {
            /*
             * Invalid authorization data, return unauthorized with SPNEGO auth scheme request.
             */
            DEBUG_LOGGER.error(
                    "invalid authorization info \"{}\", sending unauthorized with SPNEGO \"{}\" request for {}",
                    authHeader, SPNEGO_AUTH_SCHEME, path);
            setUnauthorizedResponse(response);
            return false;
        }
        final String authScheme = authHeader.substring(0, idx);
        // The comparison is case-sensitive, so "negotiate" is treated as a wrong scheme.
        if (!authScheme.equals(SPNEGO_AUTH_SCHEME))
        {
            /*
             * Wrong auth scheme, return unauthorized with SPNEGO auth scheme request.
             */
            DEBUG_LOGGER.debug(
                    "wrong scheme \"{}\", sending unauthorized with SPNEGO \"{}\" request for {}",
                    authScheme, SPNEGO_AUTH_SCHEME, path);
            setUnauthorizedResponse(response);
            return false;
        }
        byte[] authData;
        try
        {
            // The basic decoder rejects whitespace. With two spaces after the scheme, the token
            // starts with a space and ends up in the catch below.
            authData = Base64.getDecoder().decode(authHeader.substring(idx + 1));
        }
        catch (IllegalArgumentException e)
        {
            /*
             * Authorization data is not Base64 encoded, return unauthorized with SPNEGO auth
             * scheme request.
             */
            DEBUG_LOGGER.error(
                    "invalid authentication data in \"{}\" is not Base64 encoded, sending unauthorized SPNEGO \"{}\" request for {}",
                    authHeader, SPNEGO_AUTH_SCHEME, path);
            setUnauthorizedResponse(response);
            return false;
        }
        
        final String serverName = request.getServerName();
        DEBUG_LOGGER.debug(
                "Attempting SPNEGO authentication for request server \"{}\" using authorization data \"{}\"",
                serverName, authHeader);
        /*
         * The authorization data was parsed successfully, use the negotiator to perform the SPNEGO
         * negotiation between this server and the client.
         */
        final SpnegoNegotiationStatus status = negotiator.negotiate(serverName, authData);
        // A null status is handled as the negotiator being unavailable, not as a failed
        // negotiation.
        if (status == null)
        {
            /*
             * The negotiator is not enabled for some reason, return unauthorized with SPNEGO auth
             * scheme request.
             */
            DEBUG_LOGGER.error(
                    "SPNEGO is not enabled, sending unauthorized SPNEGO \"{}\" request for {}",
                    SPNEGO_AUTH_SCHEME, path);
            setUnauthorizedResponse(response);
            return false;
        }
        // A non-null error takes priority over the other status fields; authData and the
        // established flag are ignored.
        if (status.getError() != null)
        {
            /*
             * The negotiator indicated an error occurred, return unauthorized with SPNEGO auth
             * scheme request.
             */
            DEBUG_LOGGER.error(
                    "SPNEGO negotiation failed due to error, sending unauthorized SPNEGO \"{}\" request for {}",
                    SPNEGO_AUTH_SCHEME, path);
            setUnauthorizedResponse(response);
            return false;
        }
        
        // The reply token is sent both while negotiation continues and once it completes.
        final String base64EncodedResponse = Base64.getEncoder()
                .encodeToString(status.getAuthData());
        WebUtils.toHttp(response).setHeader(AUTHENTICATE_HEADER,
                MessageFormat.format("{0} {1}", SPNEGO_AUTH_SCHEME, base64EncodedResponse));
        
        if (!status.isEstablished())
        {
            /*
             * The negotiation is still in progress and needs to continue by the client, return
             * unauthorized with SPNEGO auth scheme request. Set the response authentication header
             * to the negotiator resonse.
             */
            DEBUG_LOGGER.info(
                    "Negotiation status not established, continuing negotiation for {} with response \"{}\"",
                    path, base64EncodedResponse);
            // Only the status is set here. setUnauthorizedResponse would overwrite the
            // continuation token with the bare scheme.
            WebUtils.toHttp(response).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }
        
        /*
         * Since GGS negotiation completed successfully, set the shiro principal request attribute
         * for the {@link #createToken(ServletRequest, ServletResponse)} method which creates the
         * authentication token for processing by the Shiro realm.
         */
        final String shiroPrincipal = kerberosToShiroPrincipal(status.getPrincipal().getName());
        DEBUG_LOGGER.debug(
                "Negotiation complete for \"{}\" {}, Kerberos principal is \"{}\", Shiro principal is \"{}\"",
                serverName, path, status.getPrincipal().getName(), shiroPrincipal);
        // This passes the principal within this request to createToken, which executeLogin calls
        // next.
        request.setAttribute(SHIRO_PRINCIPAL_ATTR, shiroPrincipal);
        
        /*
         * SPNEGO negotiation completed successfully.
         */
        return true;
    }
    
    /**
     * Sets an unauthorized response to a the client with a SPNEGO authentication scheme header.
     * 
     * @param response
     *            The response.
     */
    private void setUnauthorizedResponse(ServletResponse response)
    {
        // setHeader replaces any WWW-Authenticate value set earlier on this response.
        WebUtils.toHttp(response).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        WebUtils.toHttp(response).setHeader(AUTHENTICATE_HEADER, SPNEGO_AUTH_SCHEME);
    }
    
    /**
     * Converts a Kerberos principal to a Shiro principal.
     * 
     * @param kerberosPrincipal
     *            A Kerberos principal.
     * @return The Shiro principal.
     */
    private String kerberosToShiroPrincipal(String kerberosPrincipal)
    {
        final int idx = kerberosPrincipal.indexOf('@');
        if (idx == -1)
        {
            return kerberosPrincipal;
        }
        else
        {
            return kerberosPrincipal.substring(0, idx);
        }
    }
    
}
