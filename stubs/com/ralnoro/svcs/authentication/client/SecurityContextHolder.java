/* Stand-in for the security context holder of the outside authentication client. */
package com.ralnoro.svcs.authentication.client;

import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClientHolder;

/** The security context of the signed-in client, or null. */
public final class SecurityContextHolder {
    private SecurityContextHolder() {
    }

    public static SecurityContext getSecurityContext() {
        AuthenticationClient client = AuthenticationClientHolder.get();
        return client == null ? null : client.getSecurityContext();
    }
}
