/* Stand-in for a user identity of the outside user service. */
package com.ralnoro.services.user;

/** A principal with its credential in a domain. */
public interface UserIdentityInterface {
    Object getPrincipal();

    /** The user id of the identity. */
    Object getUserIdentity();

    Object getCredential();

    String getDomain();
}
