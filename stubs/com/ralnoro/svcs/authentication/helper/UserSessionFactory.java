/* Stand-in for the user session factory of the outside authentication helper. */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserService;
import com.ralnoro.svcs.config.client.SettingsFile;

/** The local user is the one user of the settings (secure.userid); its session comes from the session service. */
public class UserSessionFactory {
    private UserService userService;
    private UserContextInterface localUser;
    private SessionServiceInterface sessionService;
    private SessionContextInterface localSession;

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setSessionService(SessionServiceInterface sessionService) {
        this.sessionService = sessionService;
    }

    /** The session of the local user, opened at the first call. */
    public synchronized SessionContextInterface getLocalSession() {
        if (localSession == null) {
            try {
                localSession = sessionService.newSessionContext(getLocalUser());
            } catch (ServiceException | java.rmi.RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        return localSession;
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
}
