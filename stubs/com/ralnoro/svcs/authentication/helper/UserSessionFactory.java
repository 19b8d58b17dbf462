/* Stand-in for the user session factory of the outside authentication helper. */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionService;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserService;
import com.ralnoro.svcs.config.client.SettingsFile;

/** The local user is the one user of the settings (secure.userid). */
public class UserSessionFactory {
    private UserService userService;
    private UserContextInterface localUser;
    private SessionContextInterface localSession;

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public synchronized UserContextInterface getLocalUser() {
        if (localUser == null) {
            try {
                localUser = userService.newUserContext(SettingsFile.load().getProperty("secure.userid"));
            } catch (ServiceException e) {
                throw new IllegalStateException(e);
            }
        }
        return localUser;
    }

    /** The local user's session, opened at first use. */
    public synchronized SessionContextInterface getLocalSession() {
        if (localSession == null) {
            SessionService sessions = new SessionService();
            sessions.setUserService(userService);
            localSession = sessions.newSessionContext(getLocalUser());
        }
        return localSession;
    }
}
