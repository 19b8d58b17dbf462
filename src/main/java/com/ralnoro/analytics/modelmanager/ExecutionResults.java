/*
 * Remote interface reporting the outcome of an execution: error flags for the language and for the
 * workspace, log and output text, a table libname, and access to workspace and language service
 * interfaces. Because it extends Remote, each method may be called over RMI and declares
 * RemoteException.
 */
package com.ralnoro.analytics.modelmanager;

import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ExecutionResults extends Remote
{
    public boolean hasSASError() throws RemoteException;
    public void setHasSASErrorFlag(boolean hasError) throws RemoteException;
    public boolean hasWorkspaceError() throws RemoteException;
    public String getTableLibname() throws RemoteException;
    public void setSASLog(String sasLog) throws RemoteException;
    public String getSASLog() throws RemoteException;
    public String getSASOutput() throws RemoteException;
    public void closeSession() throws RemoteException;
    public WorkspaceServiceInterface getWorkspaceService() throws RemoteException;
    public LanguageServiceInterface getLanguageService() throws RemoteException;
    
}
