/* Stand-in for the user context of the outside user service. */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.ApplicationAuthorization;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/** A signed-in user: its person, identities, granted actions and metadata server. */
public interface UserContextInterface {
    IdentityInterface getPerson() throws RemoteException;

    /** The user's identities, SimpleUserIdentity among them. */
    @SuppressWarnings("rawtypes")
    List getIdentities() throws RemoteException;

    List<ApplicationAuthorization> getActions(String application) throws RemoteException, ServiceException;

    ServerInterface getAuthServer() throws RemoteException, ServiceException;

    /** The servers the user can reach: the metadata server. */
    List<ServerInterface> getServers() throws RemoteException;

    /** The user's identity in the domain, null if it has none there. */
    UserIdentityInterface getIdentityByDomain(String domain) throws RemoteException;

    /** The granted actions of the applications, by action identifier. */
    Map<String, ApplicationAuthorization> getGrantedApplicationActions(String[] applications) throws RemoteException;

    byte[] toByteArray() throws RemoteException, ServiceException;

    void destroy() throws RemoteException;
}
