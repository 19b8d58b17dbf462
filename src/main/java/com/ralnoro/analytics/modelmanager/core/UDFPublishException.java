package com.ralnoro.analytics.modelmanager.core;

import com.ralnoro.services.ServiceException;

/**
 * Publishing a model to a database failed.
 */
public class UDFPublishException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public UDFPublishException(String message) {
        super(message);
    }
}
