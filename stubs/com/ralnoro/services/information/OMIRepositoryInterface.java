/* Stand-in for the metadata repository type of the outside information service. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;

import java.rmi.RemoteException;
import java.util.List;

/** A repository of the metadata server. */
public interface OMIRepositoryInterface extends RepositoryInterface {
    String getDefaultRepositoryId() throws ServiceException, RemoteException;

    String getDefaultRepositoryName() throws ServiceException, RemoteException;

    String getHost() throws ServiceException, RemoteException;

    /** The top folders of the repository's folder tree. */
    List<FolderInterface> getRootFolders() throws ServiceException, RemoteException;
}
