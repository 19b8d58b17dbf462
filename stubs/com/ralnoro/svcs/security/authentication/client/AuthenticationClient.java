/* Stand-in for the sign-in client of the outside security library. */
package com.ralnoro.svcs.security.authentication.client;

import com.ralnoro.svcs.authentication.client.AuthenticationException;
import com.ralnoro.svcs.authentication.client.AuthenticationService;
import com.ralnoro.svcs.authentication.client.SecurityContext;

/** Signs in through the authentication service stand-in; the logon URL is not contacted. */
public class AuthenticationClient {
    private SecurityContext securityContext;

    public AuthenticationClient(String logonUrl) {
    }

    public void logon(String userName, String password) throws AuthenticationException {
        securityContext = new AuthenticationService().logon(userName, password);
    }

    public SecurityContext getSecurityContext() {
        return securityContext;
    }
}
