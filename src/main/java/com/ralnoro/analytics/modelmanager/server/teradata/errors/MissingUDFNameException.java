package com.ralnoro.analytics.modelmanager.server.teradata.errors;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public class MissingUDFNameException extends Exception {

    /**
     * Constructs an instance of <code>MissingUDFNameException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public MissingUDFNameException(String msg) {
        super(msg);
    }
}
