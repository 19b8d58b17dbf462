package com.ralnoro.analytics.modelmanager.core.template;

import com.ralnoro.services.ServiceException;

/** A template file could not be read, or a template is refused. */
public class TemplateFactoryException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public TemplateFactoryException(String message) {
        super(message);
    }

    public TemplateFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
