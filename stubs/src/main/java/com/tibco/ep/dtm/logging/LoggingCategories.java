// Stand-in for the server runtime's logging library, which can't be had here: only the members
// this project calls.
package com.tibco.ep.dtm.logging;

/**
 * The runtime's log categories.
 */
public final class LoggingCategories
{
    
    /**
     * The categories of the runtime.
     */
    public enum DTM
    {
        Security("dtm.security");
        
        private final String category;
        
        DTM(String category)
        {
            this.category = category;
        }
        
        @Override
        public String toString()
        {
            return category;
        }
    }
    
    private LoggingCategories()
    {
    }
    
}
