package com.ralnoro.analytics.modelmanager.server;

/**
 * Thrown when an error occurs while reading an configuration file from the configuration service.
 */
public class ConfigurationReadException extends PersistenceReadException {
    /**
     * Fixed serial version so that serialized instances stay compatible across builds. Changing it
     * makes instances serialized under the old value fail to deserialize, since Java serialization
     * compares this field on the sending and receiving sides.
     */
    private static final long serialVersionUID = 3146815256147176419L;

    /**
	 * Default constructor
	 */
	public ConfigurationReadException() {
		super();
	}

    /**
     * @param   message the detail message.
     */
    public ConfigurationReadException(final String message) {
        super(message);
    }
    
    /**
     * @param   cause the cause (which is saved for later retrieval by the
     *          {@link #getCause()} method).  (A <tt>null</tt> value is
     *          permitted, and indicates that the cause is nonexistent or 
     *          unknown.)
     */
    public ConfigurationReadException(final Throwable cause) {
        super(cause);
    }

    /**
    * @param   message the detail message (which is saved for later retrieval
    *          by the {@link #getMessage()} method).
    * @param   cause the cause (which is saved for later retrieval by the
    *          {@link #getCause()} method).  (A <tt>null</tt> value is
    *          permitted, and indicates that the cause is nonexistent or 
    *          unknown.)
    */
    public ConfigurationReadException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
