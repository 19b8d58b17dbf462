/*
 * Reporting task whose report file name comes from its ReportFileName attribute. getReportFileName
 * and reportFileName return the same value, so code that calls the base reportFileName also sees
 * the attribute.
 */
package com.ralnoro.analytics.modelmanager.metadata.report;

import com.ralnoro.analytics.modelmanager.metadata.DAVRepository;
import com.ralnoro.analytics.modelmanager.metadata.MMTypes;
import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/**
 * An ad hoc reporting task: its report output is the file named by its ReportFileName attribute.
 */
public class AdHocReport extends MMTypes.ReportingTask implements AdHocReportingTaskInterface {

    public AdHocReport(DAVRepository repository, String url) {
        super(repository, url);
    }

    @Override
    public String getReportFileName() throws ServiceException, RemoteException {
        String name = getMMAttribute("ReportFileName");
        // A null or empty attribute falls back to the base class name. Calling super here, not
        // reportFileName, avoids recursing into this override.
        return name == null || name.isEmpty() ? super.reportFileName() : name;
    }

    @Override
    public String reportFileName() throws ServiceException, RemoteException {
        return getReportFileName();
    }
}
