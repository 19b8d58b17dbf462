/* Stand-in for the exception of the outside remote metadata API. */
package com.ralnoro.metadata.remote;

/** A failed request to the metadata server: a remote failure. */
public class MdException extends java.rmi.RemoteException {
    private static final long serialVersionUID = 1L;

    public MdException(String message) {
        super(message);
    }
}
