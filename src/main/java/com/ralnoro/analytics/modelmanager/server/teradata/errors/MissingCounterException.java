package com.ralnoro.analytics.modelmanager.server.teradata.errors;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public class MissingCounterException extends Exception {

    /**
     * Constructs an instance of <code>MissingCounterException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public MissingCounterException(String msg) {
        super(msg);
    }
}
