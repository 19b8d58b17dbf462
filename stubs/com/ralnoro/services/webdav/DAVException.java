/* Stand-in for the WebDAV failure of the outside WebDAV client. */
package com.ralnoro.services.webdav;

/** A WebDAV request failed. */
public class DAVException extends Exception {
    private static final long serialVersionUID = 1L;

    public DAVException(String message) {
        super(message);
    }

    public DAVException(String message, Throwable cause) {
        super(message, cause);
    }
}
