package com.ralnoro.analytics.modelmanager.server.teradata.errors;

/**
 * Checked exception, so callers must catch it or declare it.
 */
public class Unable2DropUDFException extends Exception {

    /**
     * Constructs an instance of <code>Unable2DropUDFException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public Unable2DropUDFException(String msg) {
        super(msg);
    }
}
