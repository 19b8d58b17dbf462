/*
 * Declares publishing of analytical models: a plain register, and a variant that takes a naming
 * context, a raw parameter map and a dry-run flag and returns a String result.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.Map;

public interface ModelPublisherInterface
{
  /**
   * Publish the model.
   */
  public void register(AnalyticalModelInterface model)
		  throws RemoteException, 
          ServiceException;

  /**
   * Publish the model with the specified name and parameters.
   */
  public String register(AnalyticalModelInterface model, String namingContext, Map parameters, boolean dryRun)
		  throws RemoteException, 
          ServiceException;

}
