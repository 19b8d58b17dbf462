/* Stand-in for the base service exception of the outside services library. */
package com.ralnoro.services;

/** A failure reported by a service. */
public class ServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(Throwable cause, String message) {
        super(message, cause);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The innermost cause, or this exception where there is none. */
    public Throwable getRootException() {
        Throwable t = this;
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }
}
