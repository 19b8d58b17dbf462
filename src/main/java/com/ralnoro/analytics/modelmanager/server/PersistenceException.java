/*
 * Defines a checked exception for failures reading or writing persisted data; its four
 * constructors pass a message, a cause, both or neither to Exception.
 */
package com.ralnoro.analytics.modelmanager.server;

/**
 * Signals a failure while reading or writing persisted data.
 */
public class PersistenceException extends Exception {
    private static final long serialVersionUID = 1L;

    public PersistenceException() {}

    public PersistenceException(String msg) {
        super(msg);
    }

    public PersistenceException(Throwable cause) {
        super(cause);
    }

    public PersistenceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
