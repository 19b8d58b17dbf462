package com.ralnoro.analytics.modelmanager.core;

import com.ralnoro.services.ServiceException;

/**
 * A service exception whose message is already localized and may be shown to the client as it is.
 */
public class I18nClientShowableServiceException extends ServiceException {
    private static final long serialVersionUID = 310L;

    public I18nClientShowableServiceException(String msg) {
        super(msg);
    }
}
