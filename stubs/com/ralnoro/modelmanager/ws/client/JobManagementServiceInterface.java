/* Stand-in for the client interface of the outside job scheduling service. */
package com.ralnoro.modelmanager.ws.client;

import com.ralnoro.modelmanager.ws.client.job.types.MmJobDTO;

import java.util.List;

public interface JobManagementServiceInterface {
    /** Refreshes the logs of the scheduled jobs given. */
    void refreshScheduledJobLog(List<MmJobDTO> scheduledJobs);
}
