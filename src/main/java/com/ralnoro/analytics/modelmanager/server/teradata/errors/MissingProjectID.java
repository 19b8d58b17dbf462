package com.ralnoro.analytics.modelmanager.server.teradata.errors;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public class MissingProjectID extends Exception {

    /**
     * Constructs an instance of <code>MissingProjectID</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public MissingProjectID(String msg) {
        super(msg);
    }
}
