package com.ralnoro.analytics.modelmanager.server.teradata.errors;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public class InvalidatePropertyValue extends Exception {

    /**
     * Constructs an instance of <code>InvalidatePropertyValue</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public InvalidatePropertyValue(String msg) {
        super(msg);
    }
}
