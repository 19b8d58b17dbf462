/* Stand-in for the job scheduling service's job type: a job's id and name, its code, and where its code, log and listing are kept. */
package com.ralnoro.modelmanager.ws.client.job.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MmJobDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String jobId;
    private String jobName;
    private String codeLocation;
    private String codeVersion;
    private String logLocation;
    private String logVersion;
    private String outputLocation;
    private String outputVersion;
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
        this.codeLocation = codeLocation;
    }

    public void setCodeVersion(String codeVersion) {
        this.codeVersion = codeVersion;
    }

    public void setLogLocation(String logLocation) {
        this.logLocation = logLocation;
    }

    public void setLogVersion(String logVersion) {
        this.logVersion = logVersion;
    }

    public void setOutputLocation(String outputLocation) {
        this.outputLocation = outputLocation;
    }

    public void setOutputVersion(String outputVersion) {
        this.outputVersion = outputVersion;
    }

    public List<String> getSASCodes() {
        return sasCodes;
    }
}
