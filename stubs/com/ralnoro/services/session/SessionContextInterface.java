/* Stand-in for the session context of the outside session service. */
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

/** A user's session, which can be locked by name and destroyed. */
public interface SessionContextInterface {
    UserContextInterface getUserContext() throws RemoteException, ServiceException;

    /** The key that names the session. */
    String getEntityKey() throws RemoteException;

    /** Takes the named lock and returns its handle. */
    Object lock(String name) throws LockingException, RemoteException;

    void unlock(Object handle) throws LockingException, RemoteException;

    void destroy() throws LockingException, RemoteException;
}
