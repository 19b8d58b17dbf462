/* Stand-in for a session of the outside session service. */
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/** A session with named locks; a locked session cannot be destroyed. */
class SessionContext implements SessionContextInterface {
    private final SessionService service;
    private final String key;
    private final UserContextInterface user;
    private final Map<String, Object> locks = new HashMap<>();
    private boolean destroyed;

    SessionContext(SessionService service, String key, UserContextInterface user) {
        this.service = service;
        this.key = key;
        this.user = user;
    }

    @Override
    public String getEntityKey() {
        return key;
    }

    @Override
    public synchronized UserContextInterface getUserContext() throws ServiceException {
        if (destroyed) {
            throw new ServiceException("Session " + key + " is destroyed");
        }
        return user;
    }

    @Override
    public synchronized Object lock(String name) throws LockingException {
        if (destroyed || locks.containsKey(name)) {
            throw new LockingException("Session " + key + " cannot take lock " + name);
        }
        Object handle = new Object();
        locks.put(name, handle);
        return handle;
    }

    @Override
    public synchronized void unlock(Object handle) throws LockingException {
        if (!locks.values().remove(handle)) {
            throw new LockingException("Session " + key + " holds no such lock");
        }
    }

    @Override
    public synchronized void destroy() throws LockingException, RemoteException {
        if (!locks.isEmpty()) {
            throw new LockingException("Session " + key + " is locked by " + locks.keySet());
        }
        destroyed = true;
        service.remove(key);
        user.destroy();
    }
}
