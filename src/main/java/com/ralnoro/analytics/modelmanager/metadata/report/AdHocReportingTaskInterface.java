package com.ralnoro.analytics.modelmanager.metadata.report;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/**
 * A reporting task made for one use, without a template.
 */
public interface AdHocReportingTaskInterface extends ReportingTaskInterface {
    String getReportFileName() throws ServiceException, RemoteException;
}
