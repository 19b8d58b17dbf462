/* Stand-in for the outside job scheduling service: it schedules nothing and keeps the job list it is given. */
package com.ralnoro.modelmanager.ws.client;

import com.ralnoro.modelmanager.ws.client.job.types.MmJobDTO;

import java.util.ArrayList;
import java.util.List;

public class JobManagementService implements JobManagementServiceInterface {
    private List<MmJobDTO> scheduledJobs = new ArrayList<MmJobDTO>();

    @Override
    public synchronized void refreshScheduledJobLog(List<MmJobDTO> scheduledJobs) {
        this.scheduledJobs = new ArrayList<MmJobDTO>(scheduledJobs);
    }

    public synchronized List<MmJobDTO> getScheduledJobs() {
        return scheduledJobs;
    }
}
