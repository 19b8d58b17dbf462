/* Stand-in for the holder of the signed-in client of the outside security library. */
package com.ralnoro.svcs.security.authentication.client;

/** The signed-in client of this program (one user, so one holder for all threads). */
public final class AuthenticationClientHolder {
    private static volatile AuthenticationClient client;

    private AuthenticationClientHolder() {
    }

    public static AuthenticationClient get() {
        return client;
    }

    public static void set(AuthenticationClient authenticationClient) {
        client = authenticationClient;
    }
}
