/*
 * A write-failure exception for configuration storage, thrown by ConfigurationStore when an add or
 * update request to the metadata server fails; its four constructors pass the message and cause
 * straight to PersistenceWriteException.
 */
package com.ralnoro.analytics.modelmanager.server;

public class ConfigurationWriteException extends PersistenceWriteException {

    private static final long serialVersionUID = -3175593333857009256L;

    public ConfigurationWriteException() {
        super();
    }

    public ConfigurationWriteException(String message) {
        super(message);
    }

    public ConfigurationWriteException(Throwable cause) {
        super(cause);
    }

    public ConfigurationWriteException(String message, Throwable cause) {
        super(message, cause);
    }

}
