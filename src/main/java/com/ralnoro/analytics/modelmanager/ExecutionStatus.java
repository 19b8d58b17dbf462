/*
 * Serializable value pairing a log text with an error flag. The no-argument constructor gives a
 * null log and no error, and nothing changes either field after construction.
 */
package com.ralnoro.analytics.modelmanager;

import java.io.Serializable;

public class ExecutionStatus implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String sasLog;
    private boolean error = false;
    
    public ExecutionStatus()
    {
        super();
    }
    
    public ExecutionStatus(String log, boolean hasError)
    {
        super();
        this.error = hasError;
        this.sasLog = log;
    }
    
    public boolean hasError() { return this.error; }
    public String getSasLog()
    {
         return this.sasLog;
    }
}
