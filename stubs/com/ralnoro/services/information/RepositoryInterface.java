/* Stand-in for the repository type of the outside information service. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

/** A repository of the information service. */
public interface RepositoryInterface {
    /** The objects that match the filter. */
    List search(FilterInterface filter) throws ServiceException, RemoteException;

    /** A new object of the type, named name; the first argument, a parent, may be null. */
    MetadataInterface newMetadata(MetadataInterface parent, String name, String type) throws ServiceException, RemoteException;

    /** Saves an object made for this repository. */
    void addEntity(MetadataInterface entity) throws ServiceException, RemoteException;

    ServerInterface getServer() throws ServiceException, RemoteException;

    UserContextInterface getUserContext() throws ServiceException, RemoteException;
}
