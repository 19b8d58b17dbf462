/* Stand-in for the user context of the outside user service. */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.ApplicationAuthorization;

import java.rmi.RemoteException;
import java.util.List;

/** A signed-in user: its person, identities, granted actions and metadata server. */
public interface UserContextInterface {
    IdentityInterface getPerson() throws RemoteException;

    /** The user's identities, SimpleUserIdentity among them. */
    @SuppressWarnings("rawtypes")
    List getIdentities() throws RemoteException;

    List<ApplicationAuthorization> getActions(String application) throws RemoteException, ServiceException;

    ServerInterface getAuthServer() throws RemoteException, ServiceException;

    byte[] toByteArray() throws RemoteException, ServiceException;

    void destroy() throws RemoteException;
}
