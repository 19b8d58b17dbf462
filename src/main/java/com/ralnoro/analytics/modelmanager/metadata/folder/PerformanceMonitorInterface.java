package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * The performance monitoring folder of a project or project group.
 */
public interface PerformanceMonitorInterface extends MMFolderInterface {
    /** The path of the folder in the repository. */
    String getPath() throws ServiceException, RemoteException;

    /** The job scheduling properties (JES_JobID, JES_JobName). */
    Map<String, String> getScheduleProperties() throws ServiceException, RemoteException;
}
