// Stand-in for the server runtime's logging library, which can't be had here: only the members
// this project calls.
package com.tibco.ep.dtm.logging;

/**
 * Helpers to turn throwables into log text.
 */
public final class LoggingHelpers
{
    
    /**
     * Gives a throwable's class and message, one line each for it and, if asked, its causes.
     * 
     * @param throwable
     *            The throwable.
     * @param withCauses
     *            True to add the causes.
     * @param lineSeparator
     *            The separator between lines, or null for the platform's.
     * @return The throwable's text.
     */
    public static String throwableToString(Throwable throwable, boolean withCauses,
            String lineSeparator)
    {
        final String separator = lineSeparator == null ? System.lineSeparator() : lineSeparator;
        final StringBuilder text = new StringBuilder(throwable.toString());
        for (Throwable cause = throwable.getCause(); withCauses && cause != null; cause = cause
                .getCause())
        {
            text.append(separator).append("caused by: ").append(cause);
        }
        return text.toString();
    }
    
    private LoggingHelpers()
    {
    }
    
}
