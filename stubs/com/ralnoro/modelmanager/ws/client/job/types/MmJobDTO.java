/* Stand-in for the job scheduling service's job type: a job's id and name and its code; where its code, log and listing are kept is not recorded. */
package com.ralnoro.modelmanager.ws.client.job.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MmJobDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String jobId;
    private String jobName;
    private final List<String> sasCodes = new ArrayList<String>();

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setCodeLocation(String codeLocation) {
    }

    public void setCodeVersion(String codeVersion) {
    }

    public void setLogLocation(String logLocation) {
    }

    public void setLogVersion(String logVersion) {
    }

    public void setOutputLocation(String outputLocation) {
    }

    public void setOutputVersion(String outputVersion) {
    }

    public List<String> getSASCodes() {
        return sasCodes;
    }
}
