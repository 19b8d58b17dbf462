/* Stand-in for the user-name identity of the outside user service. */
package com.ralnoro.services.user;

import java.io.Serializable;

/** A user name with its password in a domain; the primary identity is the one the user signs in with. */
public class SimpleUserIdentity implements UserIdentityInterface, Serializable {
    private static final long serialVersionUID = 1L;
    private final String userName;
    private final String password;
    private final String domain;
    private final boolean primary;

    public SimpleUserIdentity(String userName, String password, String domain, boolean primary) {
        this.userName = userName;
        this.password = password;
        this.domain = domain;
        this.primary = primary;
    }

    @Override
    public Object getPrincipal() {
        return userName;
    }

    @Override
    public Object getUserIdentity() {
        return getPrincipal();
    }

    @Override
    public Object getCredential() {
        return password;
    }

    public boolean isPrimary() {
        return primary;
    }

    @Override
    public String getDomain() {
        return domain;
    }
}
