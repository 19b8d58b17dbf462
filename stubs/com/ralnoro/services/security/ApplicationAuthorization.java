/* Stand-in for a granted application action of the outside security service. */
package com.ralnoro.services.security;

import java.io.Serializable;

/** An action of an application that a user is granted. */
public class ApplicationAuthorization implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String actionIdentifier;

    public ApplicationAuthorization(String actionIdentifier) {
        this.actionIdentifier = actionIdentifier;
    }

    public String getActionIdentifier() {
        return actionIdentifier;
    }
}
