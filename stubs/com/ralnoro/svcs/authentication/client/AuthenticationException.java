/* Stand-in for the sign-in failure of the outside authentication client. */
package com.ralnoro.svcs.authentication.client;

/** A sign-in was refused. */
public class AuthenticationException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
