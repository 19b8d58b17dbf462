package com.ralnoro.analytics.modelmanager.eminer;

/**
 * A mining results package could not be copied from the content server.
 */
public class SpkFileTransferException extends Exception {
    private static final long serialVersionUID = 1L;

    public SpkFileTransferException(String message) {
        super(message);
    }

    public SpkFileTransferException(Throwable cause) {
        super(cause);
    }
}
