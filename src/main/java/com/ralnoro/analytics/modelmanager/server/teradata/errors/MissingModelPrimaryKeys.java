package com.ralnoro.analytics.modelmanager.server.teradata.errors;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public class MissingModelPrimaryKeys extends Exception {

    /**
     * Constructs an instance of <code>MissingModelPrimaryKeys</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public MissingModelPrimaryKeys(String msg) {
        super(msg);
    }
}
