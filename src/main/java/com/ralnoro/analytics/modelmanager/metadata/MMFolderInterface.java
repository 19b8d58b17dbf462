package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.services.ServiceException;

import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * A model-manager folder of the repository that holds files.
 */
public interface MMFolderInterface {

    /**
     * The content of the named file of this folder.
     */
    InputStream getBinaryFile(String name) throws ServiceException, RemoteException;
}
