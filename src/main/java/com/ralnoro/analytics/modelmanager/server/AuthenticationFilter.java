package com.ralnoro.analytics.modelmanager.server;

import java.io.Serializable;

/**
 * Serializable bean that pairs a name with an AuthenticationEntry.AuthenticationType; both fields
 * start null and are set only through their setters, with no checks on the values.
 */
public class AuthenticationFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private AuthenticationEntry.AuthenticationType type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AuthenticationEntry.AuthenticationType getType() {
        return type;
    }

    public void setType(AuthenticationEntry.AuthenticationType type) {
        this.type = type;
    }

}
