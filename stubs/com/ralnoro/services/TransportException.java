/* Stand-in for the transport exception of the outside services library. */
package com.ralnoro.services;

/** A failure to deliver through a channel. */
public class TransportException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public TransportException(String message) {
        super(message);
    }
}
