package com.tibco.ep.security.realm.kerberos;

import javax.security.auth.kerberos.KerberosPrincipal;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

/**
 * SPNEGO negotiation status.
 *
 */
final class SpnegoNegotiationStatus
{
    
    /**
     * Negotiated auth data.
     */
    private final byte[] authData;
    
    /**
     * Negotiation established flag.
     */
    private final boolean established;
    
    /**
     * Authenticated principal.
     */
    private final KerberosPrincipal principal;
    
    /**
     * The delegated credential.
     */
    private final GSSCredential delegatedCredential;
    
    /**
     * The error, if any.
     */
    private final GSSException error;
    
    /**
     * Constructor.
     * 
     * @param authData
     * @param established
     * @param principal
     * @param delegatedCredential
     * @param error
     */
    SpnegoNegotiationStatus(byte[] authData, boolean established, KerberosPrincipal principal,
            GSSCredential delegatedCredential, GSSException error)
    {
        super();
        // Values are stored and returned by reference, not copied. A change made to the array from
        // getAuthData is seen by every holder.
        this.authData = authData;
        this.established = established;
        this.principal = principal;
        this.delegatedCredential = delegatedCredential;
        this.error = error;
    }
    
    /**
     * Negotiation established flag.
     * 
     * @return The negotiation established flag.
     */
    boolean isEstablished()
    {
        // The filter treats false as negotiation still in progress and sends authData back with a
        // 401.
        return established;
    }
    
    /**
     * Gets the negotiated auth data bytes.
     *
     * @return The negotiated auth data bytes.
     */
    byte[] getAuthData()
    {
        return authData;
    }
    
    /**
     * Gets the authenticated principal.
     * 
     * @return The authenticated principal, or null.
     */
    KerberosPrincipal getPrincipal()
    {
        // The filter dereferences this when established is true and error is null, so such a
        // status must carry a principal.
        return principal;
    }
    
    /**
     * Gets the delegated credential.
     * 
     * @return The delegated credential, or null.
     */
    GSSCredential getDelegatedCredential()
    {
        return delegatedCredential;
    }
    
    /**
     * Gets the error, if any.
     * 
     * @return The error, or null.
     */
    GSSException getError()
    {
        // When this is non-null, the filter ignores every other field.
        return error;
    }
    
}
