/* Stand-in for the metadata object type of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;

import java.rmi.RemoteException;
import java.util.List;

/** An object of the metadata server or of the content server. */
public interface MetadataInterface {
    String getName() throws RemoteException;

    void setName(String name) throws ServiceException, RemoteException;

    /** The public type (MiningResults, Folder, ...), else the stored type. */
    String getType() throws ServiceException, RemoteException;

    /** The object's id in its repository. */
    String getReposId() throws ServiceException, RemoteException;

    RepositoryInterface getRepository() throws ServiceException, RemoteException;

    /** The object of the remote metadata API behind this one. */
    Object getRepositoryEntity() throws ServiceException, RemoteException;

    PathUrl getPathUrl() throws ServiceException, RemoteException;

    String getEntityKey() throws ServiceException, RemoteException;

    String getEntityURL() throws ServiceException, RemoteException;

    /** The Extension objects (ExtensionInterface) of the object. */
    List getExtensions() throws ServiceException, RemoteException;

    void addExtension(String name, String value, String desc) throws ServiceException, RemoteException;

    /** Adds a keyword to the object's keywords. */
    void addKeyword(String keyword) throws ServiceException, RemoteException;

    void update() throws ServiceException, RemoteException;

    /** The names of the object's versions, oldest first, the current one last. */
    List<String> getPreviousVersionNames() throws ServiceException, RemoteException;

    void refresh() throws ServiceException, RemoteException;
}
