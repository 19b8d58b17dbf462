/* Stand-in for the server type of the outside information service. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

/** A server known to the information service. */
public interface ServerInterface {
    RepositoryInterface getFoundationRepository() throws ServiceException, RemoteException;

    String getName() throws RemoteException;

    String getHost() throws RemoteException;

    String getDomain() throws RemoteException;

    List<String> getRepositoryNames() throws ServiceException, RemoteException;

    RepositoryInterface getRepository(String name) throws ServiceException, RemoteException;

    /** The objects of all its repositories that match the filter. */
    List search(FilterInterface filter) throws ServiceException, RemoteException;

    MetadataInterface getHomeFolder(UserContextInterface user, UserFolderType type, FilterInterface filter)
            throws ServiceException, RemoteException;

    void clearPendingChanges(boolean all) throws ServiceException, RemoteException;
}
