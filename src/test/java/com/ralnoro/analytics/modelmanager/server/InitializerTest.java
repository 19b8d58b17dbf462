/*
 * Runs Initializer.init() against the context's beans after seeding a scheduled scoring task and a
 * stale template file. It then checks the trail's last line, that the stale file is gone, that
 * template files were copied, and that the model, report and folder templates were loaded. It also
 * checks that a scheduled job is listed for the seeded task. A second init() after the task is
 * deleted must add no trail line and leave the job listed.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.core.AuditTrailManagerImpl;
import com.ralnoro.analytics.modelmanager.core.template.FolderTemplateManager;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplateManager;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplateManager;
import com.ralnoro.analytics.modelmanager.metadata.MMObject;
import com.ralnoro.modelmanager.ws.client.JobManagementService;
import com.ralnoro.modelmanager.ws.client.job.types.MmJobDTO;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The program's start: Initializer.init() through the beans of the context. */
class InitializerTest {

    @Test
    void initStartsTheProgramOnce() throws Exception {
        MMRepositoryImpl repo = AppContext.bean("repository", MMRepositoryImpl.class);
        // A random job id keeps this task's job distinguishable within the job list.
        String jobId = UUID.randomUUID().toString();
        MMObject task = repo.getDavRepo().create((MMObject) repo.getRootFolder(), "Task " + jobId, "ScoringTask", "");
        task.set("JES_JobID", jobId);
        task.set("JES_JobName", "nightly");
        Configuration configuration = AppContext.bean("configuration", Configuration.class);
        // A file placed in the local template folder before init lets the test check that init
        // clears that folder.
        File stale = new File(configuration.getLocalTemplateDirectory(), "stale.xml");
        Files.writeString(stale.toPath(), "<ModelTemplate name=\"Stale\"/>");
        Initializer initializer = AppContext.bean("initializer", Initializer.class);

        initializer.init();

        assertTrue(initializer.isInitialized());
        List<String> trail = Files.readAllLines(AuditTrailManagerImpl.getInstance().getTrailFile().toPath());
        // Trail lines are tab-separated, and the last one must be the Initialize entry with an
        // empty fourth field.
        assertTrue(trail.get(trail.size() - 1).endsWith("\tInitialize\tmmadmin\t\tThe model manager server was initialized."));
        assertFalse(stale.exists());
        assertTrue(new File(configuration.getModelTemplateDirectory(), "Classification.xml").isFile());
        assertTrue(new File(configuration.getTemplateExtDirectory(), "SASCode/VariableSummary.sas").isFile());
        ModelTemplateManager models = ModelTemplateManager.getInstance();
        assertEquals("Classification", models.getDefaultTemplate().getName());
        assertTrue(models.getFunctions().containsAll(List.of("classification", "prediction")));
        // The repository's DAV layer must use the same ModelTemplateManager instance that init
        // loaded.
        assertSame(models, repo.getDavRepo().getModelTemplateManager());
        assertTrue(ReportTemplateManager.getInstance().getReportTemplates().stream().anyMatch(t -> t.getName().equals("PDReport")));
        assertEquals("Version", FolderTemplateManager.getInstance().getFolderTemplates().get(0).getName());
        List<MmJobDTO> jobs = AppContext.bean("jobService", JobManagementService.class).getScheduledJobs();
        assertTrue(jobs.stream().anyMatch(j -> j.getJobId().equals(jobId) && j.getJobName().equals("nightly")));

        // The job stays listed after the task is deleted, so the second init does not rebuild the
        // job list from the repository.
        task.delete();
        initializer.init();
        // An unchanged trail length shows the second init wrote no record.
        assertEquals(trail.size(), Files.readAllLines(AuditTrailManagerImpl.getInstance().getTrailFile().toPath()).size());
        assertTrue(AppContext.bean("jobService", JobManagementService.class).getScheduledJobs().stream()
                .anyMatch(j -> j.getJobId().equals(jobId)));
    }
}
