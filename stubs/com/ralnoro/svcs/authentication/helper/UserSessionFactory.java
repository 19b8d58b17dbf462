/* Stand-in for the user session factory of the outside authentication helper. */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserService;
import com.ralnoro.svcs.config.client.SettingsFile;

/** The local user is the one user of the settings (secure.userid). */
public class UserSessionFactory {
    private UserService userService;
    private UserContextInterface localUser;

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
}
