/* Stand-in for the job scheduling service's job status type: the logs and listings of a job's tasks. */
package com.ralnoro.modelmanager.ws.client.job.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MmJobStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<StringList> taskLogs = new ArrayList<StringList>();
    private final List<StringList> taskResults = new ArrayList<StringList>();

    public List<StringList> getTaskLogs() {
        return taskLogs;
    }

    public List<StringList> getTaskResults() {
        return taskResults;
    }
}
