/*
 * Holds the outcome of one remote execution: the log and output text, two error flags, and the
 * workspace, language and data service handles that produced it. Callers read these values and
 * later release the session. The full constructor fills every field at once, and the other
 * constructors leave every field at its default. getSASLog returns the stored log after
 * Utility.processLog, while getSASOutput returns the output unchanged. closeSession destroys the
 * services and nulls their handles, so a second call only writes a debug message.
 */
package com.ralnoro.analytics.modelmanager.score;

import com.ralnoro.analytics.modelmanager.ExecutionResults;
import com.ralnoro.analytics.modelmanager.metadata.MMDataModel;
import com.ralnoro.analytics.modelmanager.util.Utility;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExecutionResultsImpl implements ExecutionResults {

  private static final long     serialVersionUID = 1L;
  static private Logger         logger           = LogManager.getLogger(ExecutionResultsImpl.class.getName());
  private MMDataModel           dataModel         = null;

  private String                log;
  private String output;
  private String status;
  private String tableName;

  /**
   * Both flags stay false unless the full constructor passes them, and only sasHasError can change
   * later, through setHasSASErrorFlag.
   */
  private boolean               sasHasError      = false;
  private boolean               workspaceHasError = false;

  /**
   * These service handles are set only by the full constructor and are cleared by closeSession.
   */
  private WorkspaceServiceInterface workspace    = null;
  private LanguageServiceInterface  languageService = null;
  private DataServiceInterface      dataService  = null;

  
  public ExecutionResultsImpl() throws RemoteException  {
  }
  
  public ExecutionResultsImpl( LogList logList ) {
  }
  
  public ExecutionResultsImpl( WorkspaceServiceInterface ws, LanguageServiceInterface ls, DataServiceInterface ds, 
                               MMDataModel dm, String log, String output, boolean sasHasError, boolean workspaceHasError ) {
    workspace = ws;
    languageService = ls;
    this.log = log;
    this.output = output;
    this.sasHasError = sasHasError;
    this.workspaceHasError = workspaceHasError;
    dataService = ds;
    dataModel = dm;
  }

  public WorkspaceServiceInterface getWorkspaceService()
    throws RemoteException {
    return workspace;
  }

  public LanguageServiceInterface getLanguageService()
    throws RemoteException {
    return languageService;
  }
  
  public DataServiceInterface getDataService() throws RemoteException {
    return dataService;
  }
  
  public MMDataModel getDataModel() throws RemoteException {
    return dataModel;
  }
  
  public String getStatus() throws RemoteException {
    return status;
  }

  /**
   * The stored log is passed through Utility.processLog on every call, and the raw text set here
   * or in the constructor is kept as it is.
   */
  public String getSASLog() throws RemoteException {
      return Utility.processLog(log);
  }

  public void setSASLog(String log) throws RemoteException {
    this.log = log;
  }

  public String getSASOutput() {
    return output;
  }

  public void closeSession() throws RemoteException {

    // Teardown runs only while workspace is still set; the language and data services are
    // destroyed first, then the workspace.
    if(this.workspace != null) {
      if (languageService != null) {
        // Each destroy failure is swallowed and the handle is nulled in finally, so one failing
        // service does not stop the others from being released.
        try {
          languageService.destroy();
        } catch (Exception ignore) {
        } finally {
          languageService = null;
        }
      }
      
      if (dataService != null) {
          try {
            dataService.destroy();
          } catch (Exception ignore) {
          } finally {
            dataService = null;
          }
        }

      try {
        workspace.destroy();
      } catch (Exception ignore) {
      } finally {
        workspace = null;
      }
    } else {
      // This branch is reached after an earlier close, because the workspace field is nulled at
      // the end of teardown.
      logger.debug("Results already closed...ignoring request");
    }
  }

  public boolean hasWorkspaceError() throws RemoteException {
    return workspaceHasError;
  }

  public boolean hasSASError() throws RemoteException {
    return sasHasError;
  }
  
  public void setHasSASErrorFlag(boolean flag) {
    sasHasError = flag;
  }

  public String getTableLibname() throws RemoteException {
    return tableName;
  }

  /**
   * The stored name is what getTableLibname returns.
   */
  public void setTableLibname(String tableName) throws RemoteException {
    this.tableName = tableName;
  }
  
}
