package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/**
 * A version of a project.
 */
public interface VersionInterface extends MMFolderInterface {
    /** The model marked champion in this version, or null. */
    AnalyticalModelInterface getChampionModel() throws ServiceException, RemoteException;

    ResourceInterface getResourceFolder() throws ServiceException, RemoteException;

    /** The default tables: the version's own, else (with inherit) the project's. */
    String getDefaultIDS(boolean inherit) throws ServiceException, RemoteException;

    String getDefaultODS(boolean inherit) throws ServiceException, RemoteException;

    String getDefaultRDS(boolean inherit) throws ServiceException, RemoteException;

    String getDefaultTDS(boolean inherit) throws ServiceException, RemoteException;

    String getDefaultNDS(boolean inherit) throws ServiceException, RemoteException;
}
