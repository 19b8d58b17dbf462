/* Stand-in for a user identity of the outside user services. */
package com.ralnoro.services.user;

/** One identity of a user: its principal and its credential. */
public interface UserIdentityInterface {
    Object getPrincipal();

    Object getCredential();
}
