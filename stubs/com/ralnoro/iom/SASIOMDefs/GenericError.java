/* Stand-in for the generic error of the outside object-manager interfaces. */
package com.ralnoro.iom.SASIOMDefs;

/** A request to the metadata server failed. */
public class GenericError extends Exception {
    private static final long serialVersionUID = 1L;

    public GenericError(String message) {
        super(message);
    }
}
