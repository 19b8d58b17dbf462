/* Stand-in for the session service: sessions kept in memory; the session of a sign-in key is made
   for the user that signed in with it. */
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserService;
import com.ralnoro.svcs.authentication.client.AuthenticationService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps sessions by key. */
public class SessionService implements SessionServiceInterface {
    private final Map<String, SessionContext> sessions = new ConcurrentHashMap<>();
    private UserService userService;

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    @Override
    public SessionContextInterface newSessionContext(UserContextInterface user) {
        String key = UUID.randomUUID().toString();
        SessionContext session = new SessionContext(this, key, user);
        sessions.put(key, session);
        return session;
    }

    @Override
    public SessionContextInterface getSessionContext(UserContextInterface requester, String key) throws ServiceException {
        SessionContext session = sessions.get(key);
        String user = AuthenticationService.userOf(key);
        if (session == null && user != null) {
            session = new SessionContext(this, key, userService.newUserContext(user));
            sessions.put(key, session);
        }
        return session;
    }

    void remove(String key) {
        sessions.remove(key);
    }
}
