package com.ralnoro.analytics.modelmanager.server.teradata.errors;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public class PublishUDFException extends Exception {

    /**
     * Constructs an instance of <code>PublishUDFException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public PublishUDFException(String msg) {
        super(msg);
    }
}
