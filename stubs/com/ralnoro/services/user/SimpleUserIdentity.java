/* Stand-in for the user-name identity of the outside user service. */
package com.ralnoro.services.user;

import java.io.Serializable;

/** A user name in a domain. */
public class SimpleUserIdentity implements UserIdentityInterface, Serializable {
    private static final long serialVersionUID = 1L;
    private final String userName;
    private final String domain;

    public SimpleUserIdentity(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    @Override
    public Object getPrincipal() {
        return userName;
    }

    @Override
    public String getDomain() {
        return domain;
    }
}
