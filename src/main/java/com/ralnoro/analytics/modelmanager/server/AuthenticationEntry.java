package com.ralnoro.analytics.modelmanager.server;

import java.io.Serializable;

/**
 * One user, group or role known to the metadata server: its account name, display name and type.
 */
public class AuthenticationEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum AuthenticationType { User, Group, Role }

    private String account;
    private String displayName;
    private AuthenticationType type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public AuthenticationType getType() {
        return type;
    }

    public void setType(AuthenticationType type) {
        this.type = type;
    }
}
