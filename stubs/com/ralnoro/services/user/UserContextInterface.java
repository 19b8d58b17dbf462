/* Stand-in for the user context of the outside user services (only the members called here). */
package com.ralnoro.services.user;

import java.util.List;

/** A signed-in user. */
public interface UserContextInterface {
    /** The user's identities, UserIdentityInterface objects. */
    @SuppressWarnings("rawtypes")
    List getIdentities();
}
