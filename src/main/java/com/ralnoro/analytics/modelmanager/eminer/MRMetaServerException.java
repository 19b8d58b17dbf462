package com.ralnoro.analytics.modelmanager.eminer;

/**
 * The metadata server could not be reached or refused a request.
 */
public class MRMetaServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public MRMetaServerException(String message) {
        super(message);
    }
}
