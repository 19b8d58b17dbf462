package com.ralnoro.analytics.modelmanager.util;

/** The XML text could not be parsed. */
public class XMLParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public XMLParseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
