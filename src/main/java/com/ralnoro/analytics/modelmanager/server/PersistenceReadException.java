package com.ralnoro.analytics.modelmanager.server;

/**
 * Signals a failure while reading persisted data. It subclasses PersistenceException, so callers
 * can catch read failures alone or all persistence failures together.
 */
public class PersistenceReadException extends PersistenceException {
	private static final long serialVersionUID = 1671520166996516453L;

	public PersistenceReadException() {}

    /**
     * Instantiates a new exception with a description.
     *
     * @param msg
     */
    public PersistenceReadException(String msg) {
        super(msg);
    }

    /**
     * Instantiates a new exception which wraps the root cause.
     *
     * @param cause
     */
    public PersistenceReadException(Throwable cause) {
        super(cause);
    }

    /**
     * Instantiates a new exception with a description and which wraps the root
     * cause.
     *
     * @param msg
     *  A description of the error.
     *
     * @param cause
     *  The root cause of the exception.
     */
    public PersistenceReadException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
