/*
 * Adds one call to the content contract, moving a file of a model-manager folder to its next
 * version number.
 */
package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.ContentInterface;

import java.rmi.RemoteException;

/**
 * A versioned file of a model-manager folder.
 */
public interface MMContentInterface extends ContentInterface {
    /**
     * MMObject.writeFile calls this only when it replaces a file.
     */
    void increaseVersionNumber() throws ServiceException, RemoteException;
}
