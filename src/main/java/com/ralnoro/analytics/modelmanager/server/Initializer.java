/*
 * Runs the one-time backend start-up: it opens the audit trail and writes an initialise entry,
 * initialises the template manager, copies the validvarname setting into Utility, hands the
 * repository to the UUID registry, creates the summary singleton, runs repository startup code and
 * refreshes logs of scheduled jobs. init guards all of this with the initialized flag, which is
 * set only after every step has passed, so a failed start can be retried by calling init again.
 * Collaborators are injected through setters and must be present before init.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.core.AuditTrailManagerImpl;
import com.ralnoro.analytics.modelmanager.core.SummaryInfoImpl;
import com.ralnoro.analytics.modelmanager.core.UUIDInfoImpl;
import com.ralnoro.analytics.modelmanager.metadata.ScoringTaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PerformanceMonitorInterface;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.analytics.modelmanager.util.Utility;
import com.ralnoro.modelmanager.ws.client.JobManagementServiceInterface;
import com.ralnoro.modelmanager.ws.client.job.types.MmJobDTO;
import com.ralnoro.services.ServiceException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  Raise backend server Initialize event
 */
public class Initializer {
    private final static String className = Initializer.class.getName();
    private static Logger logger = LogManager.getLogger(className);
    /**
     * Derived by dropping the simple class name, so it becomes
     * com.ralnoro.analytics.modelmanager.server.Resources.
     */
    private final static String resourceBundleName = className.substring(0,className.lastIndexOf("."))+".Resources";

    private TemplateManager templateManager;
    private UserManager userManager;
    private Configuration configuration;
    private RemoteModelManagementImpl modelManagement;
    private JobManagementServiceInterface jobService;
    /**
     * Written only inside the synchronized init; isInitialized reads it without locking.
     */
    private boolean initialized = false;
    private MMRepositoryInterface repository;
    
    /**
     * Raise backend server initialize event
     */
    public synchronized void init() {
        
        try {
            if ( initialized == true )
                return;
            
            // Audit setup runs first, so a failure there stops start-up before any other step or
            // singleton is touched.
            initializeAudit();       
            
            getTemplateManager().init();

            Utility.setValidVarName(getConfiguration().getValidVarName());
            
            MMRepositoryInterface repo = getRepository();

            UUIDInfoImpl.getInstance().setMMRepository(repo);

            // init SummaryInfoImpl Instance.
            SummaryInfoImpl.getInstance();

            // Startup code runs only when the repository has a root folder; a failure in it is not
            // fatal, it is logged at debug level and the library table map is reset to empty
            // before start-up continues.
            try
            {
            	if ( repo.getRootFolder() != null )
            	{
                    repo.getStartupCode();
            	}
            } catch ( Exception e)
            {
                logger.debug("It fails to process startup code.", e);
                RemoteModelManagementImpl.setLibraryTableInfo(new HashMap<String, List<String>> ());
            }
          
            // refreshJobLogs catches its own exceptions, so a job log problem never prevents
            // initialized from being set.
            refreshJobLogs();

            initialized = true;
            
        } catch ( Exception e ) {
            // Any other failure clears the library table map, logs and rethrows unchecked;
            // initialized stays false so a later call tries again.
            RemoteModelManagementImpl.setLibraryTableInfo(new HashMap<String, List<String>> ());
            logger.error("mmapi failed to initialize in init()", e);
            
            throw new RuntimeException ( e );
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * refresh JOB log
     */
    private void refreshJobLogs()
    {	    	
    	try {
            // Collects scheduled jobs from the repository and passes them to the job service in
            // one call; any exception, such as a job service not injected, is only logged as a
            // warning.
            MMRepositoryInterface repo = getRepository();
            List<MmJobDTO> scheduledJobs = getScheduledJobList(repo);

			getJobService().refreshScheduledJobLog(scheduledJobs);
		} catch (Exception e) {
			logger.warn(e);
		}
    }

    private void initializeAudit() throws RemoteException, IOException {
        String auditFolderPath = getConfiguration().getAuditFolderPath();
        
        logger.debug("auditTrailFolder is now at "+auditFolderPath);
        
        AuditTrailManagerImpl atManager = AuditTrailManagerImpl.getInstance();
        
        atManager.initialize(auditFolderPath);
        
        // The entry is recorded under the configured secure user id with an empty third argument,
        // and both texts come from the package Resources bundle.
        String userid = getConfiguration().getSecureUserId();
        
        atManager.addEntry(
                ResourceBundleHandler.getRBString("rmmi.audit.trail.initialize.txt", resourceBundleName),
                userid,
                "",
                ResourceBundleHandler.getRBString("rmmi.audit.trail.log.initialize.txt", resourceBundleName));
    }
    
    /**
     * get all scheduled job lists.
     * @return the scheduled scoring and performance monitor jobs
     */
    private List<MmJobDTO> getScheduledJobList( MMRepositoryInterface repo ) {
        logger.info("refreshJobHistoryLog");
    	List<MmJobDTO> jobList = new ArrayList<MmJobDTO>();

        try {
        	List<ScoringTaskInterface> scoringTasks = repo.getScheduledScoringTasks();

            // A null list from the repository is treated as no tasks.
            if(scoringTasks != null){
                logger.info("Scheduled scoring tasks size : "+ scoringTasks.size());
            } else {
                scoringTasks = new ArrayList<ScoringTaskInterface>();
            }

            for(ScoringTaskInterface task : scoringTasks){
                logger.debug("Scoring task name :"+task.getName());
                Map<String, String> props =task.getSchedulingProperties();
                MmJobDTO dto = getMMJobDTO(props);
                // Tasks whose job id is the empty string have no schedule yet and are skipped;
                // scoring tasks read getSchedulingProperties while performance monitors below read
                // getScheduleProperties.
                if(!"".equalsIgnoreCase(dto.getJobId())){
                    jobList.add(dto);
                }else{
                    logger.debug("Scoring task name :"+task.getName()+", did not schedule yet.");
                }
            }
            
            List<PerformanceMonitorInterface> performanceMonitorTasks = repo.getScheduledPerformanceTasks();

            if(performanceMonitorTasks != null){
                logger.info("Scheduled performance monitor tasks size : "+ performanceMonitorTasks.size());
            } else {
                performanceMonitorTasks = new ArrayList<PerformanceMonitorInterface>();
            }

            for(PerformanceMonitorInterface task : performanceMonitorTasks){
                logger.debug("Performance Monitor task name :"+task.getName());
                Map<String, String> props =task.getScheduleProperties();
                MmJobDTO dto = getMMJobDTO(props);
                if(!"".equalsIgnoreCase(dto.getJobId())){
                    jobList.add(dto);
                }else{
                    logger.debug("Performance Monitor task name :"+task.getPath()+", did not schedule yet.");
                }
            }

            logger.info("total scheduled tasks : " + jobList.size());
        }
        catch (RemoteException e)
        {
            // Every exception is only logged and the jobs collected before it are still returned,
            // so a failure in the monitor loop keeps the scoring jobs already added.
            logger.error("refreshJobHistoryLog RemoteException",e);
        } catch (ServiceException e) {
            logger.error("refreshJobHistoryLog ServiceException",e);
        }  catch(Exception e){
            logger.error("refreshJobHistoryLog Exception",e);
        }

        return jobList;
    }

      /**
       * Builds a job record from the JES_JobID and JES_JobName entries only; other scheduling
       * properties are ignored.
       */
      private MmJobDTO getMMJobDTO(Map<String, String> props){
        MmJobDTO jobDto = new MmJobDTO();
        
        jobDto.setJobId(props.get("JES_JobID"));
        jobDto.setJobName(props.get("JES_JobName"));
        logger.debug("job name and id : "+jobDto.getJobName()+" : " + jobDto.getJobId()); 
        return jobDto;
      }
        
    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }
 
    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public RemoteModelManagementImpl getModelManagement() {
        return modelManagement;
    }

    public void setModelManagement(RemoteModelManagementImpl modelManagement) {
        this.modelManagement = modelManagement;
    }

    public JobManagementServiceInterface getJobService() {
        return jobService;
    }

    public void setJobService(JobManagementServiceInterface jobService) {
        this.jobService = jobService;
    }

    public MMRepositoryInterface getRepository() {
        return repository;
    }

    public void setRepository(MMRepositoryInterface repository) {
        this.repository = repository;
    }   
}
