/*
 * Extends execution results with the URL of a registered model, copying every constructor-set
 * field from an existing result.
 */
package com.ralnoro.analytics.modelmanager.score;

import java.rmi.RemoteException;

public class ModelRegistrationResults extends ExecutionResultsImpl {

  private static final long serialVersionUID = 41L;
  private String modelUrl;

  public ModelRegistrationResults() throws RemoteException  {
      this.modelUrl = null;
  }
  
  public ModelRegistrationResults ( ExecutionResultsImpl result, String modelUrl ) throws RemoteException {
      // The copied log comes from getSASLog, so it is already processed text, and the status and
      // table name are not carried over.
      super( result.getWorkspaceService(), result.getLanguageService(), result.getDataService(), result.getDataModel(),
             result.getSASLog(), result.getSASOutput(), result.hasSASError(), result.hasWorkspaceError());
      this.modelUrl = modelUrl;
  }
  
  public String getModelUrl() {
      return this.modelUrl;
  }
}
