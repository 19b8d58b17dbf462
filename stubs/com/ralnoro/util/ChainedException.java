/* Stand-in for the chained exception of the outside utility library. */
package com.ralnoro.util;

/** An exception that carries the exception that caused it. */
public class ChainedException extends Exception {
    private static final long serialVersionUID = 1L;

    public ChainedException() {
        super();
    }

    public ChainedException(String message) {
        super(message);
    }

    public ChainedException(Throwable rootException, String message) {
        super(message, rootException);
    }
}
