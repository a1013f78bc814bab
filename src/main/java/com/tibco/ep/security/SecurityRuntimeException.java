/*
 * Passes a message and a cause straight to RuntimeException and adds no state, so code can raise
 * security failures without declaring them.
 */
package com.tibco.ep.security;

/**
 * An unchecked security failure.
 */
public class SecurityRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Constructor.
     * 
     * @param message
     *            The failure message.
     * @param cause
     *            The cause of the failure.
     */
    public SecurityRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
}
