/* Stand-in for the security context of the outside authentication client. */
package com.ralnoro.svcs.authentication.client;

import java.io.Serializable;

/** The result of a sign-in: its key and user. */
public class SecurityContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String key;
    private final String userName;

    public SecurityContext(String key, String userName) {
        this.key = key;
        this.userName = userName;
    }

    public String getKey() {
        return key;
    }
}
