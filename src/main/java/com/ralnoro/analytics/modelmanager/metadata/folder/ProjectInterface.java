package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.Variable;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.ContentInterface;

import java.rmi.RemoteException;

/**
 * A project of the repository: its variables, default tables and versions.
 */
public interface ProjectInterface extends MMFolderInterface {
    String getModelFunction() throws ServiceException, RemoteException;

    Variable[] getProjectInputVars() throws ServiceException, RemoteException;

    Variable[] getProjectOutputVars() throws ServiceException, RemoteException;

    ContentInterface getProjectInputAsStream() throws ServiceException, RemoteException;

    ContentInterface getProjectOutputAsStream() throws ServiceException, RemoteException;

    /** The version named as default scoring version, else the first version. */
    VersionInterface getDefaultScoringVersion() throws ServiceException, RemoteException;

    /** The champion model of the default scoring version. */
    AnalyticalModelInterface getChampionModel() throws ServiceException, RemoteException;

    String getDefaultScoringInputDSTable() throws ServiceException, RemoteException;

    String getDefaultScoringOutputDSTable() throws ServiceException, RemoteException;

    String getDefaultResponseDSTable() throws ServiceException, RemoteException;

    String getDefaultTestDSTable() throws ServiceException, RemoteException;

    String getDefaultTrainDSTable() throws ServiceException, RemoteException;

    /** The score code of the model for the project: the model's pre code and score code. */
    String getScoreCodeAsString(AnalyticalModelInterface model) throws ServiceException, RemoteException;

    /** The user-defined-function code of the project's champion model. */
    String getUDFCodeAsString() throws ServiceException, RemoteException;
}
