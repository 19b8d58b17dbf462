/* Stand-in for the session service of the outside services library. */
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

/** Creates sessions and finds them by key. */
public interface SessionServiceInterface {
    SessionContextInterface newSessionContext(UserContextInterface user) throws RemoteException, ServiceException;

    /** The session of the key, asked for by the requesting user; null where there is none. */
    SessionContextInterface getSessionContext(UserContextInterface requester, String key)
            throws RemoteException, ServiceException;
}
