/* Stand-in for the information service type of the outside information service. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

/** Repository definitions and groups, connections, objects by SBIP path and new objects. */
public interface InformationServiceInterface {
    List getReposDefs() throws ServiceException, RemoteException;

    RepositoryGroup getRepositoryGroup(String name) throws ServiceException, RemoteException;

    RepositoryInterface connect(UserContextInterface user, RepositoryDef def) throws ServiceException, RemoteException;

    ServerInterface connect(UserContextInterface user, ServerDef def) throws ServiceException, RemoteException;

    /** The object at an SBIP://repo/path/name(Type) path, null if there is none. */
    MetadataInterface getObjectByPath(UserContextInterface user, PathUrl path) throws ServiceException, RemoteException;

    MetadataInterface newMetadata(UserContextInterface user, String name, RepositoryInterface repository, String type)
            throws ServiceException, RemoteException;
}
