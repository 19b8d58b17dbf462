/*
 * Extends the analytical model with its target variables, returned as Variable records by a call
 * that may fail remotely.
 */
package com.ralnoro.analytics.modelmanager.metadata.model;

import com.ralnoro.analytics.modelmanager.metadata.Variable;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/**
 * A model that predicts target variables.
 */
public interface PredictionModelInterface extends AnalyticalModelInterface {
    Variable[] getTarget() throws ServiceException, RemoteException;
}
