/*
 * Exception for model validation failures. It can carry a message and an optional wrapped cause,
 * passed on to ChainedException.
 */
package com.ralnoro.analytics.modelmanager;

import com.ralnoro.util.ChainedException;

public class ModelValidationException extends ChainedException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public ModelValidationException() {
        super();
    }

    /**
     * Constructor
     * @param message
     */
    public ModelValidationException(String message) {
        super(message);
    }

    /**
     * Constructor
     * @param rootException
     * @param message
     */
    public ModelValidationException(Throwable rootException, String message) {
        // Unlike ModelServerException, there is no constructor taking only a cause, so a message
        // must be given with it.
        super(rootException, message);
    }
}
