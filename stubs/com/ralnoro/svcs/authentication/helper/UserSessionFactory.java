/* Stand-in for the session factory of the sign-in services: the one user from the settings. */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContextInterface;

import java.util.List;

/** Gives the local user, signed in with the user id and password it is given. */
public class UserSessionFactory {
    private String userId;
    private String password;

    public UserContextInterface getLocalUser() {
        return () -> List.of(new SimpleUserIdentity(userId, password, true));
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
