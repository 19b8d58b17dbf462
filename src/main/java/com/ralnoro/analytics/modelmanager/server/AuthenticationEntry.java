package com.ralnoro.analytics.modelmanager.server;

import java.io.Serializable;

/**
 * One user, group or role known to the metadata server: its account name and type; the display
 * name it is given is not kept, since nothing reads it.
 */
public class AuthenticationEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum AuthenticationType { User, Group, Role }

    private String account;
    private AuthenticationType type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDisplayName(String displayName) {
    }

    public AuthenticationType getType() {
        return type;
    }

    public void setType(AuthenticationType type) {
        this.type = type;
    }
}
