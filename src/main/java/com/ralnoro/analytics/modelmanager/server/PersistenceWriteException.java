package com.ralnoro.analytics.modelmanager.server;

/**
 * Signals a failure while writing persisted data. It subclasses PersistenceException, so callers
 * can catch write failures alone or all persistence failures together.
 */
public class PersistenceWriteException extends PersistenceException {
	private static final long serialVersionUID = 2286774222554418793L;

	public PersistenceWriteException() {}

    /**
     * Instantiates a new exception with a description.
     *
     * @param msg
     */
    public PersistenceWriteException(String msg) {
        super(msg);
    }

    /**
     * Instantiates a new exception which wraps the root cause.
     *
     * @param cause
     */
    public PersistenceWriteException(Throwable cause) {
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
    public PersistenceWriteException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
