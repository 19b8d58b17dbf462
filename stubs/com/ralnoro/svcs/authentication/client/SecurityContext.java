/* Stand-in for the security context of the outside authentication client. */
package com.ralnoro.svcs.authentication.client;

import java.io.Serializable;

/** The result of a sign-in: its key. */
public class SecurityContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String key;

    public SecurityContext(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
