package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.analytics.modelmanager.core.types.ScoringTaskType;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * A scoring task: runs the score code of its models on an input table into an output table.
 */
public interface ScoringTaskInterface extends MMFolderInterface {
    List<AnalyticalModelInterface> getModels() throws ServiceException, RemoteException;

    String getModelId() throws ServiceException, RemoteException;

    ScoringTaskType getScoringTaskExecutionType() throws ServiceException, RemoteException;

    String getInputDSName() throws ServiceException, RemoteException;

    String getInputDSKey() throws ServiceException, RemoteException;

    String getInputLibraryName() throws ServiceException, RemoteException;

    boolean isInputDSFromMetadataServer() throws ServiceException, RemoteException;

    String getOutputDSName() throws ServiceException, RemoteException;

    String getOutputDSKey() throws ServiceException, RemoteException;

    String getOutputLibraryName() throws ServiceException, RemoteException;

    boolean isOutputDSFromMetadataServer() throws ServiceException, RemoteException;

    String getOutputDBTableName() throws ServiceException, RemoteException;

    /** Output variable to model variable. */
    Map<String, String> getOutputDSMap() throws ServiceException, RemoteException;

    String getNumberOfObs() throws ServiceException, RemoteException;

    boolean isHPUsed() throws ServiceException, RemoteException;

    /** The job scheduling properties (JES_JobID, JES_JobName). */
    Map<String, String> getSchedulingProperties() throws ServiceException, RemoteException;

    /** The scoring code: the models' score code run on the input table into the output table. */
    String generateCode() throws ServiceException, RemoteException;
}
