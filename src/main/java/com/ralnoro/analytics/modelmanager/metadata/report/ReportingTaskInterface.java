package com.ralnoro.analytics.modelmanager.metadata.report;

import com.ralnoro.analytics.modelmanager.core.template.ReportTemplate;
import com.ralnoro.analytics.modelmanager.core.types.ReportType;
import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A reporting task of a reports folder: a report over models made from a report template.
 */
public interface ReportingTaskInterface extends MMFolderInterface {
    ReportTemplate getTemplate() throws ServiceException, RemoteException;

    ReportType getReportType() throws ServiceException, RemoteException;

    List<AnalyticalModelInterface> getModels() throws ServiceException, RemoteException;

    /** Per model, the code that names its input, output, performance, test and train tables. */
    void setDSInfo(String[][] dsInfo) throws ServiceException, RemoteException;

    void setCodePath(String codePath) throws ServiceException, RemoteException;

    void setDashboardDir(String dashboardDir) throws ServiceException, RemoteException;

    /** The report code: the settings of the task, then the template's code. */
    String generateCode() throws ServiceException, RemoteException;

    /** The code of the first report of an aggregated report, with the aggregated report's output folder and format. */
    String generateCodeForTheFirstAggregatedReport(String outputUrl, String format) throws ServiceException, RemoteException;

    /** The code of a report that is not the first of an aggregated report. */
    String generateCodeForNonFirstAggregatedReport() throws ServiceException, RemoteException;

    String getReportNameExtention() throws ServiceException, RemoteException;

    byte[] getReportBytes() throws ServiceException, RemoteException;

    String getReportURL() throws ServiceException, RemoteException;
}
