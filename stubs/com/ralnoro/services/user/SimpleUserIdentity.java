/* Stand-in for the user-name and password identity of the outside user services. */
package com.ralnoro.services.user;

/** A user name with its password. */
public class SimpleUserIdentity implements UserIdentityInterface {
    private final String principal;
    private final String credential;
    private final boolean primary;

    public SimpleUserIdentity(String principal, String credential, boolean primary) {
        this.principal = principal;
        this.credential = credential;
        this.primary = primary;
    }

    public Object getPrincipal() {
        return principal;
    }

    public Object getCredential() {
        return credential;
    }

    public boolean isPrimary() {
        return primary;
    }
}
