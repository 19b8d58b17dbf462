/*
 * Reporting tasks gathered into one report, with header and format definitions for that report.
 * Every getter can reach the repository, so each may throw ServiceException or RemoteException.
 */
package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.report.ReportingTaskInterface;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A report aggregated over reporting tasks.
 */
public interface AggregatedReportInterface extends MMFolderInterface {
    List<ReportingTaskInterface> getReports() throws ServiceException, RemoteException;

    String getDefineHeader() throws ServiceException, RemoteException;

    String getDefineFormat() throws ServiceException, RemoteException;
}
