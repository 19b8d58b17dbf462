package com.ralnoro.analytics.modelmanager.metadata.model;

import com.ralnoro.analytics.modelmanager.metadata.MMContentInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.Variable;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.ContentInterface;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * An analytical model of the repository: a folder holding the model files of its template.
 */
public interface AnalyticalModelInterface extends MMFolderInterface {
    String getModelFunction() throws ServiceException, RemoteException;

    String getModelAlgorithm() throws ServiceException, RemoteException;

    String getModelTool() throws ServiceException, RemoteException;

    String getModelTemplateName() throws ServiceException, RemoteException;

    String getScoreCodeType() throws ServiceException, RemoteException;

    /** The libref of the model template. */
    String getLibRef() throws ServiceException, RemoteException;

    boolean isChampion() throws ServiceException, RemoteException;

    boolean isChallenger() throws ServiceException, RemoteException;

    /** True when every file of the model template is present. */
    boolean isComplete() throws ServiceException, RemoteException;

    MMContentInterface getScoreCode() throws ServiceException, RemoteException;

    String getSourceCodeAsString() throws ServiceException, RemoteException;

    ContentInterface getModelInputAsStream() throws ServiceException, RemoteException;

    ContentInterface getModelOutputAsStream() throws ServiceException, RemoteException;

    ContentInterface getModelPostCodeAsStream() throws ServiceException, RemoteException;

    Variable[] getModelOutput() throws ServiceException, RemoteException;

    /** Model variable to project variable. */
    Map<String, String> getModelProjectVarMap() throws ServiceException, RemoteException;

    /** The code that sets up the files and library of the model before its score code. */
    String generatePreCode() throws ServiceException, RemoteException;

    /** The default tables: the model's own, else (with inherit) the version's. */
    String getDefaultScoringTaskInputTable(boolean inherit) throws ServiceException, RemoteException;

    String getDefaultScoringTaskOutputTable(boolean inherit) throws ServiceException, RemoteException;

    String getDefaultPerformanceTable(boolean inherit) throws ServiceException, RemoteException;

    String getDefaultTestTable(boolean inherit) throws ServiceException, RemoteException;

    String getDefaultTrainTable(boolean inherit) throws ServiceException, RemoteException;
}
