/*
 * Exception for model server failures. It can carry a message, a wrapped root cause, or both,
 * through ChainedException.
 */
package com.ralnoro.analytics.modelmanager;

import com.ralnoro.util.ChainedException;

public class ModelServerException extends ChainedException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public ModelServerException() {
        super();
    }

    /**
     * Constructor
     * @param message
     */
    public ModelServerException(String message) {
        super(message);
    }

    /**
     * Constructor
     * @param rootException
     * @param message
     */
    public ModelServerException(Throwable rootException, String message) {
        super(rootException, message);
    }

    /**
     * Constructor
     * @param rootException
     */
    public ModelServerException(Throwable rootException) {
        // The cause's message becomes this exception's message. A null rootException throws
        // NullPointerException here, while the argument is evaluated and before the superclass
        // constructor runs.
        super(rootException, rootException.getMessage());
    }
}
