package com.ralnoro.analytics.modelmanager.core;

import com.ralnoro.services.ServiceException;

/**
 * A request that cannot be served, told to the user as information.
 */
public class InformationException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public InformationException(String message) {
        super(message);
    }
}
