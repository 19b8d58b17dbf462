/* Stand-in for the metadata object type of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

/** An object of the metadata server or of the content server. */
public interface MetadataInterface {
    String getName() throws RemoteException;

    /** The object's type name. */
    String getType() throws RemoteException;

    /** The key that names the object for good. */
    String getEntityKey() throws RemoteException;

    /** The URL at which the object is kept. */
    String getEntityURL() throws RemoteException;

    /** The object's path in its repository. */
    PathUrl getPathUrl() throws ServiceException, RemoteException;

    /** The names of the object's versions, oldest first, the current one last. */
    List<String> getPreviousVersionNames() throws ServiceException, RemoteException;

    /** Writes the changes made on this object. */
    void update() throws ServiceException, RemoteException;

    /** Reads the object again. */
    void refresh() throws ServiceException, RemoteException;
}
