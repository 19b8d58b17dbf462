/*
 * Implements the model-manager repository over a WebDAV store, where objects are folders and files
 * reached through a DAVRepository built on first use. Creation goes through create, which checks
 * that the parent is a repository object, sets the owner and writes a history entry. Models go
 * through newModel, which checks the folder and the name, picks the model type and template, and
 * writes the model files. Searches run through search and models, scoped by a folder's entity URL.
 * Code runs through the executor, whose batch session setBatchMode opens and closes, and audit
 * records go both to the audit service and to the audit trail file.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.ModelValidationException;
import com.ralnoro.analytics.modelmanager.core.AuditTrailManagerImpl;
import com.ralnoro.analytics.modelmanager.core.AuthorizationException;
import com.ralnoro.analytics.modelmanager.core.FileDescriptor;
import com.ralnoro.analytics.modelmanager.core.template.FolderTemplate;
import com.ralnoro.analytics.modelmanager.core.template.FolderTemplateManager;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplate;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplateManager;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplate;
import com.ralnoro.analytics.modelmanager.eminer.MiningResults;
import com.ralnoro.analytics.modelmanager.metadata.DAVRepository;
import com.ralnoro.analytics.modelmanager.metadata.LifecycleInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMContent;
import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMObject;
import com.ralnoro.analytics.modelmanager.metadata.MMTypes;
import com.ralnoro.analytics.modelmanager.metadata.MilestoneActionInterface;
import com.ralnoro.analytics.modelmanager.metadata.MilestoneInterface;
import com.ralnoro.analytics.modelmanager.metadata.ProjectGroupVO;
import com.ralnoro.analytics.modelmanager.metadata.ScoringTaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.TaskExecutionDTO;
import com.ralnoro.analytics.modelmanager.metadata.TransferredFileWrapper;
import com.ralnoro.analytics.modelmanager.metadata.Variables;
import com.ralnoro.analytics.modelmanager.metadata.folder.DocumentInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelGroupInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelRetrainInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelRetrainReportInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PerformanceMonitorInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectGroupInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PublishedModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ReportInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ResourceInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.TaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.TemplateInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.UserDefinedInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.report.AdHocReportingTaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.report.ReportingTaskInterface;
import com.ralnoro.analytics.modelmanager.score.ExecutionResultsImpl;
import com.ralnoro.analytics.modelmanager.score.ModelRegistrationResults;
import com.ralnoro.analytics.modelmanager.util.AuditRecorderHelper;
import com.ralnoro.analytics.modelmanager.util.DAVUtility;
import com.ralnoro.io.InputStreamAdapter;
import com.ralnoro.io.ReaderAdapter;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.metadata.Content;
import com.ralnoro.services.information.metadata.ContentInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.RemarksInterface;
import com.ralnoro.services.webdav.ConnectionInfo;
import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResource;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.audit.client.AuditableAction;
import com.ralnoro.svcs.audit.client.SearchResults;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.text.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * The model-manager repository over the WebDAV store: each object is a folder of the store under
 * the repository's root URL (the WebDAV URL of the settings followed by the repository name).
 */
public class MMRepositoryImpl implements MMRepositoryInterface {
    private static final Logger logger = LogManager.getLogger(MMRepositoryImpl.class);
    public static final String CONFIG_TEMPLATES = "ConfigTemplates";
    public static final String LIFECYCLE_TEMPLATES = "lifecycleTemplates";
    public static final String STARTUP_CODE = "StartupCode.sas";
    /** The classpath folder of the shipped templates, in the layout of the template folder. */
    public static final String SHIPPED_TEMPLATES = "templates/";
    /** The folder types an object of each type may be put in; a type not named here may go in any folder. */
    private static final Map<String, List<String>> PARENT_TYPES = new HashMap<String, List<String>>();

    static {
        // Keyed by object type string: a Version may only go in a Project, while a ReportingTask
        // may go in Reports or AggregatedReport. isValidTarget and newModel read this table.
        PARENT_TYPES.put("ModelGroup", Arrays.asList("Folder", "ModelGroup"));
        PARENT_TYPES.put("ProjectGroup", Arrays.asList("Folder", "ModelGroup"));
        PARENT_TYPES.put("Project", Arrays.asList("Folder", "ModelGroup", "ProjectGroup"));
        PARENT_TYPES.put("Version", Arrays.asList("Project"));
        PARENT_TYPES.put("Models", Arrays.asList("Version"));
        PARENT_TYPES.put("Tasks", Arrays.asList("Version"));
        PARENT_TYPES.put("Reports", Arrays.asList("Version"));
        PARENT_TYPES.put("AnalyticalModel", Arrays.asList("Models"));
        PARENT_TYPES.put("PredictionModel", Arrays.asList("Models"));
        PARENT_TYPES.put("ScoringTask", Arrays.asList("Tasks"));
        PARENT_TYPES.put("ReportingTask", Arrays.asList("Reports", "AggregatedReport"));
        PARENT_TYPES.put("AdHocReportingTask", Arrays.asList("Reports"));
        PARENT_TYPES.put("AggregatedReport", Arrays.asList("Reports"));
    }

    /**
     * Read only by addAuditRecorder, for the folder of the audit trail file.
     */
    private Configuration configuration;
    /**
     * Runs generated code. In batch mode it uses its batch session, which only setBatchMode opens
     * and closes.
     */
    private Executor executor;
    /**
     * Supplies the current user's name for ownership and audit records, and the session entity key
     * for the audit service.
     */
    private UserSessionFactory userSessionFactory;
    private AuditRecorderInterface auditRecorderService;
    private String webdavUrl;
    private String repositoryName;
    /**
     * Built on the first getDavRepo call and reused afterwards; every repository access goes
     * through that getter.
     */
    private DAVRepository davRepo;
    /**
     * Kept so it can be given to the DAVRepository if that is built after this setter runs.
     * newModel and addPMMLModel read it for the default and PMML templates.
     */
    private ModelTemplateManager modelTemplateManager;
    /**
     * Tracks the current mode so that setBatchMode acts only when the mode changes.
     */
    private boolean batchMode;

    // ---- wiring ----

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void setUserSessionFactory(UserSessionFactory userSessionFactory) {
        this.userSessionFactory = userSessionFactory;
    }

    public void setAuditRecorderService(AuditRecorderInterface auditRecorderService) {
        this.auditRecorderService = auditRecorderService;
    }

    /** The URL of the WebDAV server's root folder. */
    public void setWebdavUrl(String webdavUrl) {
        // Read once, when getDavRepo first builds the repository; later changes do not affect a
        // repository already built.
        this.webdavUrl = webdavUrl;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    @Override
    public synchronized DAVRepository getDavRepo() {
        if (davRepo == null) {
            // Synchronized, so concurrent first calls build only one DAVRepository. A URL without
            // a trailing slash gets one before the encoded repository name is appended. webdavUrl
            // and repositoryName must be set before the first call.
            String base = webdavUrl.endsWith("/") ? webdavUrl : webdavUrl + "/";
            davRepo = new DAVRepository(repositoryName, base + DAVUtility.encode(repositoryName));
            davRepo.setModelTemplateManager(modelTemplateManager);
        }
        return davRepo;
    }

    @Override
    public void setModelTemplateManager(ModelTemplateManager modelTemplateManager) {
        this.modelTemplateManager = modelTemplateManager;
        // This call builds the DAVRepository if it does not exist yet, so the WebDAV URL and the
        // repository name must already be set.
        getDavRepo().setModelTemplateManager(modelTemplateManager);
    }

    /** In batch mode, code runs through the executor's batch session, which is opened here and closed when batch mode ends. */
    @Override
    public void setBatchMode(boolean batchMode) {
        // Only a change of mode acts. Turning batch mode on twice opens the session once, and
        // turning it off while already off closes nothing.
        if (batchMode && !this.batchMode) {
            executor.initBatchService();
        } else if (!batchMode && this.batchMode) {
            executor.closeBatchService();
        }
        this.batchMode = batchMode;
    }

    // ---- helpers ----

    private String userName() throws RemoteException {
        // The local user's person name, used as the owner of new objects and as the user in audit
        // records.
        return userSessionFactory.getLocalUser().getPerson().getName();
    }

    /**
     * Anything that is not an MMObject, null included, is refused with a ServiceException that
     * names the value.
     */
    private static MMObject obj(Object o) throws ServiceException {
        if (!(o instanceof MMObject)) {
            throw new ServiceException(Message.format(RB.getResources(), "mmrepo.not.repository.object.fmt.txt", o));
        }
        return (MMObject) o;
    }

    /** Makes an object of the type under the parent, owned by the user, and records its creation in the parent's history. */
    private MMObject create(Object parent, String name, String description, String type) throws ServiceException, RemoteException {
        // The parent is checked first, so nothing is created under a foreign object. This method
        // does not itself consult PARENT_TYPES.
        MMObject p = obj(parent);
        MMObject o = getDavRepo().create(p, name, type, description);
        // Owner and history are set after the object is created; if either step fails, the object
        // already exists in the store.
        o.set("Owner", userName());
        o.addHistory("Create", type + " " + name);
        return o;
    }

    /**
     * Joins the GUIDs with commas in list order. Models with GUIDs a, b and c give a,b,c, and an
     * empty list gives an empty string.
     */
    private static String join(List<AnalyticalModelInterface> models) throws ServiceException, RemoteException {
        StringBuilder ids = new StringBuilder();
        for (AnalyticalModelInterface m : models) {
            ids.append(ids.length() == 0 ? "" : ",").append(m.getGUID());
        }
        return ids.toString();
    }

    /**
     * A null type searches all types, and a null start folder gives no DAV base. Otherwise the
     * filter is scoped to the start folder's entity URL.
     */
    private List<MetadataInterface> search(MMFolderInterface start, String type) throws ServiceException, RemoteException {
        Filter filter = new Filter();
        filter.setType(type);
        filter.setDAVBase(start == null ? null : start.getEntityURL());
        return getDavRepo().search(filter);
    }

    /** The analytical models under the folder, the folder included. */
    private List<AnalyticalModelInterface> models(MMFolderInterface start) throws ServiceException, RemoteException {
        // Keeps only the found objects that are analytical models, which includes prediction
        // models because their interface extends this one.
        List<AnalyticalModelInterface> models = new ArrayList<AnalyticalModelInterface>();
        for (MetadataInterface o : search(start, null)) {
            if (o instanceof AnalyticalModelInterface) {
                models.add((AnalyticalModelInterface) o);
            }
        }
        return models;
    }

    /** The entries of a zip file, or the one file named fileName when the content is no zip. */
    static Map<String, byte[]> unpack(byte[] content, String fileName, String baseName) throws IOException {
        // A LinkedHashMap keeps the zip's entry order, which is also the order in which the files
        // are written later.
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                String name = e.getName();
                // With baseName m, the entry m/a.txt becomes a.txt, and m/sub/a.txt becomes
                // sub/a.txt, which the next check skips. Entries outside m/ keep their full names.
                if (baseName != null && name.startsWith(baseName + "/")) {
                    name = name.substring(baseName.length() + 1);
                }
                // Only top-level files are kept once the prefix is stripped; directories and
                // nested files are dropped. A repeated name keeps the bytes of its last entry.
                if (!e.isDirectory() && !name.contains("/")) {
                    files.put(name, zip.readAllBytes());
                }
            }
        }
        // Bytes that are not a zip yield no entries, and so does an empty zip. The content is then
        // kept as one file under fileName, unless that name is missing or ends in .zip, in which
        // case it is refused.
        if (files.isEmpty()) {
            if (fileName == null || fileName.isEmpty() || fileName.toLowerCase().endsWith(".zip")) {
                throw new IOException(Message.format(RB.getResources(), "mmrepo.no.model.files.fmt.txt", fileName));
            }
            files.put(fileName, content);
        }
        return files;
    }

    /**
     * Makes a model in the folder from its files and properties: a prediction model when the files
     * hold target variables. Properties become attributes; the template, when not given, is the
     * default model template.
     */
    private AnalyticalModelInterface newModel(Object folder, String name, String description, Map<String, byte[]> files,
            Map<?, ?> properties, ModelTemplate template) throws ServiceException, RemoteException, ModelValidationException {
        // Accepted folders are models folders, or repository folders whose type PARENT_TYPES
        // allows for AnalyticalModel. The name is checked next, so both checks fail before
        // anything is created.
        if (!(folder instanceof ModelInterface) && !(folder instanceof MMFolderInterface && PARENT_TYPES.get("AnalyticalModel").contains(((MMObject) folder).getType()))) {
            throw new ModelValidationException(Message.format(RB.getResources(), "mmrepo.model.folder.fmt.txt", folder));
        }
        if (name == null || name.isBlank()) {
            throw new ModelValidationException(RB.getStringResource("mmrepo.model.name.txt"));
        }
        // The target-variables file alone decides the type: with it the model is a
        // PredictionModel, without it an AnalyticalModel.
        MMObject model = create(folder, name, description, files.containsKey(MMTypes.TARGET_VARS) ? "PredictionModel" : "AnalyticalModel");
        if (properties != null) {
            for (Map.Entry<?, ?> e : properties.entrySet()) {
                // Keys and values are stored as their string forms; a null value is passed on as
                // null.
                model.set(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        // The template is the one given, else a Template attribute already set from the
        // properties, else the manager's default. For example, properties holding Template=PMML
        // with no template argument keep PMML.
        if (template == null && model.getMMAttribute("Template") == null && modelTemplateManager != null) {
            template = modelTemplateManager.getDefaultTemplate();
        }
        if (template != null) {
            model.set("Template", template.getName());
        }
        // Files are written after the attributes, in map order, and replace any files of the same
        // name.
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            model.writeFile(f.getKey(), f.getValue(), true);
        }
        // The audit record names the model and the path of the folder it went into.
        addAuditRecorder(name, "Create", "Model added to " + ((MMObject) folder).getPath(), AuditableAction.CREATE.toString());
        return (AnalyticalModelInterface) model;
    }

    // ---- creating objects ----

    @Override
    public ModelGroupInterface createModelGroup(String name, String description) throws RemoteException, ServiceException {
        // A model group made without a parent goes under the repository root.
        return createModelGroup(name, description, getRootFolder());
    }

    @Override
    public ModelGroupInterface createModelGroup(String name, String description, MMFolderInterface parentFolder) throws RemoteException, ServiceException {
        return (ModelGroupInterface) create(parentFolder, name, description, "ModelGroup");
    }

    @Override
    public ProjectGroupInterface createProjectGroupFolder(String name, String description, ModelGroupInterface modelGroup) throws RemoteException, ServiceException {
        return (ProjectGroupInterface) create(modelGroup, name, description, "ProjectGroup");
    }

    /** The project type is the project's model function; the variables go to inputvar.xml and outputvar.xml. */
    @Override
    public ProjectInterface createProjectFolder(String name, String description, String projectType, List<Map<String, String>> inputs,
            List<Map<String, String>> outputs, MMFolderInterface parentFolder) throws RemoteException, ServiceException {
        // A null variable list writes a TABLE with no VARIABLE elements, because Variables.toXml
        // accepts null.
        MMObject project = create(parentFolder, name, description, "Project");
        project.set("ModelFunction", projectType);
        project.writeFile(MMTypes.INPUT_VARS, Variables.toXml(inputs).getBytes(StandardCharsets.UTF_8), true);
        project.writeFile(MMTypes.OUTPUT_VARS, Variables.toXml(outputs).getBytes(StandardCharsets.UTF_8), true);
        return (ProjectInterface) project;
    }

    /** The version has the subfolders of the Version folder template; the first version of a project becomes its default scoring version. */
    @Override
    public VersionInterface createVersionFolder(String name, String description, ProjectInterface projectFolder) throws RemoteException, ServiceException {
        MMObject version = create(projectFolder, name, description, "Version");
        // Only folder templates named Version are used. Each entry gives a folder name and a type
        // to which s is appended, so an entry of type Task makes a folder of type Tasks.
        for (FolderTemplate template : FolderTemplateManager.getInstance().getFolderTemplates()) {
            if (template.getName().equals("Version")) {
                for (Map.Entry<String, String> folder : template.getFolders().entrySet()) {
                    create(version, folder.getKey(), "", folder.getValue() + "s");
                }
            }
        }
        if (projectFolder.getDefaultScoringVersion() == null) {
            // The version's name is stored, not its URL; reNameObject keeps this attribute in step
            // when the version is renamed.
            obj(projectFolder).set("DefaultVersion", name);
        }
        return (VersionInterface) version;
    }

    @Override
    public ScoringTaskInterface createScoringTask(String name, String description, TaskInterface taskFolder, boolean enabled) throws RemoteException, ServiceException {
        MMObject task = create(taskFolder, name, description, "ScoringTask");
        // Stored as the string true or false.
        task.set("Enabled", String.valueOf(enabled));
        return (ScoringTaskInterface) task;
    }

    @Override
    public RemarksInterface createRemarks(String name, String description, VersionInterface versionFolder) throws RemoteException, ServiceException {
        return (RemarksInterface) create(versionFolder, name, description, "Remarks");
    }

    @Override
    public TaskInterface createTaskFolder(String name, String description, VersionInterface versionFolder) throws RemoteException, ServiceException {
        return (TaskInterface) create(versionFolder, name, description, "Tasks");
    }

    @Override
    public ModelInterface createModelFolder(String name, String description, VersionInterface versionFolder) throws RemoteException, ServiceException {
        return (ModelInterface) create(versionFolder, name, description, "Models");
    }

    @Override
    public ReportInterface createReportFolder(String name, String description, VersionInterface versionFolder) throws RemoteException, ServiceException {
        return (ReportInterface) create(versionFolder, name, description, "Reports");
    }

    @Override
    public UserDefinedInterface createUserDefinedFolder(String name, String description, ProjectInterface parent) throws RemoteException, ServiceException {
        return (UserDefinedInterface) create(parent, name, description, "UserDefined");
    }

    @Override
    public UserDefinedInterface createUserDefinedFolder(String name, String description, VersionInterface parent) throws RemoteException, ServiceException {
        return (UserDefinedInterface) create(parent, name, description, "UserDefined");
    }

    @Override
    public UserDefinedInterface createUserDefinedFolder(String name, String description, DocumentInterface parent) throws RemoteException, ServiceException {
        return (UserDefinedInterface) create(parent, name, description, "UserDefined");
    }

    @Override
    public UserDefinedInterface createUserDefinedFolder(String name, String description, ModelInterface parent) throws RemoteException, ServiceException {
        return (UserDefinedInterface) create(parent, name, description, "UserDefined");
    }

    @Override
    public UserDefinedInterface createUserDefinedFolder(String name, String description, TaskInterface parent) throws RemoteException, ServiceException {
        return (UserDefinedInterface) create(parent, name, description, "UserDefined");
    }

    @Override
    public UserDefinedInterface createUserDefinedFolder(String name, String description, ReportInterface parent) throws RemoteException, ServiceException {
        return (UserDefinedInterface) create(parent, name, description, "UserDefined");
    }

    @Override
    public UserDefinedInterface createUserDefinedFolder(String name, String description, ResourceInterface parent) throws RemoteException, ServiceException {
        return (UserDefinedInterface) create(parent, name, description, "UserDefined");
    }

    @Override
    public UserDefinedInterface createUserDefinedFolder(String name, String description, AnalyticalModelInterface parent) throws RemoteException, ServiceException {
        return (UserDefinedInterface) create(parent, name, description, "UserDefined");
    }

    @Override
    public UserDefinedInterface createUserDefinedFolder(String name, String description, UserDefinedInterface parent) throws RemoteException, ServiceException {
        return (UserDefinedInterface) create(parent, name, description, "UserDefined");
    }

    /** A report needs its template and at least one model, each with all the files of its template. */
    @Override
    public void verifyReport(ReportTemplate reportTemplate, List<AnalyticalModelInterface> models) throws RemoteException, ServiceException {
        // The checks run in order: template, then a non-empty model list, then each model's
        // completeness. The first incomplete model stops the check.
        if (reportTemplate == null) {
            throw new ServiceException(RB.getStringResource("mmrepo.report.template.txt"));
        }
        if (models == null || models.isEmpty()) {
            throw new ServiceException(Message.format(RB.getResources(), "mmrepo.report.model.fmt.txt", reportTemplate.getName()));
        }
        for (AnalyticalModelInterface model : models) {
            if (!model.isComplete()) {
                throw new ServiceException(Message.format(RB.getResources(), "mmrepo.model.files.fmt.txt", model.getName()));
            }
        }
    }

    /** Template, models, user inputs and output type, and each parameter, become attributes of the task. */
    @Override
    public ReportingTaskInterface createReportingTask(String name, String description, ReportInterface reportFolder, ReportTemplate templatePath,
            List<AnalyticalModelInterface> reportModels, List<String> reportUserInputs, String outputType, Map<String, Object> parameters)
            throws RemoteException, ServiceException {
        // Verification runs before creation, so a refused report leaves no task behind.
        verifyReport(templatePath, reportModels);
        MMObject task = create(reportFolder, name, description, "ReportingTask");
        task.set("Template", templatePath.getName());
        // Models are stored as the comma-separated GUID list from join. User inputs are stored the
        // same way, and a null list gives an empty string.
        task.set("ModelId", join(reportModels));
        task.set("UserInputs", reportUserInputs == null ? "" : String.join(",", reportUserInputs));
        task.set("OutputType", outputType);
        // Parameters are set last, so a parameter named Template, ModelId, UserInputs or
        // OutputType replaces the value set above.
        if (parameters != null) {
            for (Map.Entry<String, Object> p : parameters.entrySet()) {
                task.set(p.getKey(), p.getValue() == null ? null : String.valueOf(p.getValue()));
            }
        }
        return (ReportingTaskInterface) task;
    }

    @Override
    public AdHocReportingTaskInterface createAdHocReportingTask(String name, String description, ReportInterface reportFolder) throws RemoteException, ServiceException {
        return (AdHocReportingTaskInterface) create(reportFolder, name, description, "AdHocReportingTask");
    }

    @Override
    public LifecycleInterface createLifecycle(String name, String description, TemplateInterface templatesFolder) throws RemoteException, ServiceException {
        return (LifecycleInterface) create(templatesFolder, name, description, "Lifecycle");
    }

    @Override
    public LifecycleInterface createLifecycle(String name, String description, VersionInterface versionFolder) throws RemoteException, ServiceException {
        return (LifecycleInterface) create(versionFolder, name, description, "Lifecycle");
    }

    @Override
    public MilestoneInterface createMilestone(String name, String description, LifecycleInterface lifecycle) throws RemoteException, ServiceException {
        return (MilestoneInterface) create(lifecycle, name, description, "Milestone");
    }

    @Override
    public MilestoneActionInterface createMilestoneAction(String name, String description, MilestoneInterface milestone) throws RemoteException, ServiceException {
        return (MilestoneActionInterface) create(milestone, name, description, "MilestoneAction");
    }

    @Override
    public PerformanceMonitorInterface createPerformanceMonitorFolder(ProjectInterface project) throws RemoteException, ServiceException {
        // The folder name is fixed as Performance, with an empty description.
        return (PerformanceMonitorInterface) create(project, "Performance", "", "PerformanceMonitor");
    }

    @Override
    public PerformanceMonitorInterface createPerformanceMonitorFolder(ProjectGroupInterface projectGroup) throws RemoteException, ServiceException {
        return (PerformanceMonitorInterface) create(projectGroup, "Performance", "", "PerformanceMonitor");
    }

    @Override
    public ModelRetrainInterface createRetrainFolder(String name, String description, ProjectInterface projectFolder) throws RemoteException, ServiceException {
        return (ModelRetrainInterface) create(projectFolder, name, description, "ModelRetrain");
    }

    @Override
    public PublishedModelInterface createPublishModelFolder(String name, String description, MMFolderInterface parentFolder) throws RemoteException, ServiceException {
        return (PublishedModelInterface) create(parentFolder, name, description, "PublishedModel");
    }

    /**
     * Makes an object of whatever type string the caller passes, with the same owner and history
     * steps as the typed creators.
     */
    @Override
    public MMFolderInterface createNamedObject(String name, String description, FolderInterface parentFolder, String type) throws RemoteException, ServiceException {
        return create(parentFolder, name, description, type);
    }

    @Override
    public DocumentInterface createDocumentFolder(FolderInterface parentFolder) throws RemoteException, ServiceException {
        // The name and the type are both fixed as Documents.
        return (DocumentInterface) create(parentFolder, "Documents", "", "Documents");
    }

    @Override
    public ModelRetrainReportInterface createModelRetrainReportFolder(String name, String description, ModelRetrainInterface parentFolder,
            String analyticalStore) throws RemoteException, ServiceException {
        MMObject report = create(parentFolder, name, description, "ModelRetrainReport");
        // The analytical store is kept only as an attribute of the report folder.
        report.set("AnalyticalStore", analyticalStore);
        return (ModelRetrainReportInterface) report;
    }

    // ---- searching ----

    @Override
    public List retrieveNamedObjects(MMFolderInterface startFolder, String type) throws RemoteException, ServiceException {
        // The list holds whatever the DAV search returns, unchecked.
        return search(startFolder, type);
    }

    @Override
    public List retrieveNamedObjects(MMFolderInterface startFolder, FilterInterface filter) throws RemoteException, ServiceException {
        // A new Filter is built from the given one, so its DAV base can be set to the start folder
        // without changing the caller's filter.
        Filter f = new Filter(filter.getAttribute(), filter.getCondition(), filter.getValue());
        f.setType(filter.getType());
        f.setDAVBase(startFolder.getEntityURL());
        return getDavRepo().search(f);
    }

    @Override
    public List retrieveNamedObjects(FilterInterface filter) throws RemoteException, ServiceException {
        // The filter is used as given, with no start folder.
        return getDavRepo().search(filter);
    }

    /** The complete models under the folder. */
    @Override
    public List retrievePublishableObjects(MMFolderInterface startFolder) throws RemoteException, ServiceException {
        // Incomplete models are left out; the rest keep their search order.
        List<AnalyticalModelInterface> publishable = new ArrayList<AnalyticalModelInterface>();
        for (AnalyticalModelInterface model : models(startFolder)) {
            if (model.isComplete()) {
                publishable.add(model);
            }
        }
        return publishable;
    }

    /** The reporting tasks under the folder that have their report. */
    @Override
    public List retrievePublishableReports(MMFolderInterface startFolder) throws RemoteException, ServiceException {
        List<ReportingTaskInterface> reports = new ArrayList<ReportingTaskInterface>();
        for (MetadataInterface o : search(startFolder, null)) {
            // A task counts as having a report when getReportBytes is not null, and the bytes are
            // fetched just for this test.
            if (o instanceof ReportingTaskInterface && ((ReportingTaskInterface) o).getReportBytes() != null) {
                reports.add((ReportingTaskInterface) o);
            }
        }
        return reports;
    }

    @Override
    public List<Map<String, Object>> retrievePublishableModels(MMFolderInterface startFolder) throws RemoteException, ServiceException {
        // When the start folder lies inside a version, the whole version is searched instead,
        // which includes that version's other model folders.
        VersionInterface version = startFolder.findParentVersion();
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Object o : retrievePublishableObjects(version == null ? startFolder : version)) {
            MMObject model = (MMObject) o;
            Map<String, Object> entry = new HashMap<String, Object>();
            entry.put("objectUri", model.getEntityURL());
            // Each entry holds only the model's entity URL and the name of the folder directly
            // above it.
            entry.put("containerFolderName", model.getParent().getName());
            result.add(entry);
        }
        return result;
    }

    /** The folders from the root down to the object at the path. */
    @Override
    public List<MMFolderInterface> retrieveStructure(String path) throws RemoteException, ServiceException {
        MetadataInterface o = getObjectByPath(path);
        if (o == null) {
            // A path that finds no object is an error here rather than an empty list.
            throw new ServiceException(Message.format(RB.getResources(), "mmrepo.no.object.fmt.txt", path));
        }
        List<MMFolderInterface> structure = new ArrayList<MMFolderInterface>();
        // Starts at the object itself when it is a folder, else at its parent, and walks up
        // inserting at the front. An object at root/G/P gives [root, G, P].
        for (FolderInterface f = o instanceof MMFolderInterface ? (FolderInterface) o : ((ContentInterface) o).getParent(); f != null; f = ((ContentInterface) f).getParent()) {
            structure.add(0, (MMFolderInterface) f);
        }
        return structure;
    }

    /**
     * Builds one map per model with name, uuid, objectUri, path and containerFolderName;
     * withStatus adds importStatus, taken from isComplete.
     */
    private List<Map<String, String>> describe(MMFolderInterface startFolder, boolean withStatus) throws RemoteException, ServiceException {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (AnalyticalModelInterface model : models(startFolder)) {
            Map<String, String> entry = new HashMap<String, String>();
            entry.put("name", model.getName());
            entry.put("uuid", model.getGUID());
            entry.put("objectUri", model.getEntityURL());
            entry.put("path", ((MMObject) model).getPath());
            entry.put("containerFolderName", model.getParent().getName());
            if (withStatus) {
                entry.put("importStatus", model.isComplete() ? "success" : "failed");
            }
            result.add(entry);
        }
        return result;
    }

    @Override
    public List<Map<String, String>> retrieveAllModels(MMFolderInterface startFolder) throws RemoteException, ServiceException {
        return describe(startFolder, false);
    }

    /** As retrieveAllModels, with importStatus success for a model that has all its template's files, else failed. */
    @Override
    public List<Map<String, String>> retrieveAllModelsWithRetrainableMark(MMFolderInterface startFolder) throws RemoteException, ServiceException {
        return describe(startFolder, true);
    }

    @Override
    public List getAllModels() throws RemoteException, ServiceException {
        // All analytical models in the repository, searched from the root.
        return models(getRootFolder());
    }

    @Override
    public MMFolderInterface getRootFolder() throws RemoteException, ServiceException {
        // When no root is found, a DAVResource is made for the repository URL with its flag set to
        // true, the same way installTemplates makes folders. The root is then read again, and a
        // DAV failure becomes a ServiceException.
        MMObject root = getDavRepo().getRootFolder();
        if (root == null) {
            try {
                new DAVResource(new ConnectionInfo(getDavRepo().getUrl(), null, null), true);
            } catch (DAVException e) {
                throw new ServiceException(e);
            }
            root = getDavRepo().getRootFolder();
        }
        return root;
    }

    /** The root folder of this repository, named by its URL or its path; null for another one. */
    @Override
    public FolderInterface getRootFolder(String uri) throws RemoteException, ServiceException {
        MMFolderInterface root = getRootFolder();
        return root.getEntityURL().equals(uri) || ("SBIP://" + repositoryName).equals(uri) ? root : null;
    }

    /** The object at the WebDAV URL or the path SBIP://REPOSITORY/...(TYPE), else null. */
    @Override
    public MetadataInterface getObject(String URI) throws RemoteException {
        try {
            // The SBIP: prefix selects a path lookup and anything else a WebDAV URL lookup.
            // ServiceException is wrapped because this method may only throw RemoteException.
            return URI.startsWith("SBIP:") ? getObjectByPath(URI) : getObjectByRepositoryID(URI);
        } catch (ServiceException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    /** The object at the path; when the path ends in (TYPE), only an object of that type. */
    @Override
    public MetadataInterface getObjectByPath(String path) throws RemoteException, ServiceException {
        String url = getDavRepo().urlOf(path);
        // A path that urlOf cannot resolve gives a null URL, and then the result is null.
        MetadataInterface o = url == null ? null : getDavRepo().wrap(url);
        if (o != null && path.endsWith(")") && path.lastIndexOf('(') > 0
                && !path.substring(path.lastIndexOf('(') + 1, path.length() - 1).equals(o.getType())) {
            return null;
        }
        return o;
    }

    @Override
    public MetadataInterface getObjectByEntityKey(String entityKey) throws RemoteException, ServiceException {
        return getDavRepo().find("EntityKey", entityKey);
    }

    @Override
    public MetadataInterface getObjectByUUID(String uuid, String... types) throws RemoteException, ServiceException {
        MetadataInterface o = getDavRepo().find("UUID", uuid);
        // With no types given, any type matches; otherwise an object of another type is treated as
        // absent.
        return o == null || types.length == 0 || Arrays.asList(types).contains(o.getType()) ? o : null;
    }

    /** The object at the WebDAV URL of this repository, else null. */
    @Override
    public MetadataInterface getObjectByRepositoryID(String uri) throws RemoteException, ServiceException {
        // Only URLs that start with this repository's URL are wrapped; others give null without a
        // lookup.
        return uri.startsWith(getDavRepo().getUrl()) ? getDavRepo().wrap(uri) : null;
    }

    // ---- templates ----

    /** The template folder; made when missing and, while it holds nothing, given the templates shipped in templates/ of the classpath. */
    private MMObject configTemplates() throws RemoteException, ServiceException {
        MMObject root = (MMObject) getRootFolder();
        MetadataInterface folder = root.getItem(CONFIG_TEMPLATES);
        // Looked up by name under the root. When the item is missing or is not a repository
        // object, a Folder is made.
        MMObject config = folder instanceof MMObject ? (MMObject) folder : getDavRepo().create(root, CONFIG_TEMPLATES, "Folder", "");
        // Installation runs whenever the folder is empty, not only just after it is made, so
        // emptying the folder makes the next call reinstall the shipped templates.
        if (config.getItems().isEmpty()) {
            installTemplates(config.getEntityURL());
        }
        return config;
    }

    /** Copies each file under templates/ of the classpath to the same path under the folder, making the folders between. */
    private void installTemplates(String folderUrl) throws ServiceException {
        try {
            // Scans every resource under templates/ on the classpath, skipping those that cannot
            // be read.
            for (Resource file : new PathMatchingResourcePatternResolver().getResources("classpath:" + SHIPPED_TEMPLATES + "**")) {
                if (!file.isReadable()) {
                    continue;
                }
                String path = file.getURL().toString();
                String url = folderUrl;
                // The part of the path after the last /templates/ is split into folders and a file
                // name. A resource ending in /templates/model/a.xml gives [model, a.xml], so
                // folder model is made under the target and a.xml is put into it.
                String[] parts = path.substring(path.lastIndexOf("/" + SHIPPED_TEMPLATES) + SHIPPED_TEMPLATES.length() + 1).split("/");
                // Intermediate folders are made from the top down, because a WebDAV PUT needs its
                // parent collection to exist.
                for (int i = 0; i < parts.length - 1; i++) {
                    url += "/" + parts[i];
                    new DAVResource(new ConnectionInfo(url, null, null), true);
                }
                try (InputStream in = file.getInputStream()) {
                    // The stream is closed after the put. The first IO or DAV failure stops the
                    // installation, and files put before it stay in place.
                    new DAVResource(url + "/" + parts[parts.length - 1], null, null).putContents(in);
                }
            }
        } catch (IOException | DAVException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public String getTemplatesFolderUrl() throws RemoteException, ServiceException {
        return configTemplates().getEntityURL();
    }

    @Override
    public String getTemplatesExtFolderUrl() throws RemoteException, AuthorizationException {
        try {
            // Getting the ext folder also makes the template folder and installs the templates if
            // needed. Any ServiceException becomes an AuthorizationException with the same
            // message, as the signature requires.
            MMObject config = configTemplates();
            MetadataInterface ext = config.getItem("ext");
            return (ext instanceof MMObject ? (MMObject) ext : getDavRepo().create(config, "ext", "Folder", "")).getEntityURL();
        } catch (ServiceException e) {
            throw new AuthorizationException(e.getMessage());
        }
    }

    @Override
    public TemplateInterface createLifecycleTemplateFolder() throws RemoteException, ServiceException {
        // Made under the template folder with the fixed name lifecycleTemplates and the type
        // Templates.
        return (TemplateInterface) create(configTemplates(), LIFECYCLE_TEMPLATES, "", "Templates");
    }

    @Override
    public TemplateInterface getLifecycleTemplateFolder() throws RemoteException, ServiceException {
        MetadataInterface folder = configTemplates().getItem(LIFECYCLE_TEMPLATES);
        // Null when the item is missing or is of another kind; getLifecycleTemplates then returns
        // an empty list.
        return folder instanceof TemplateInterface ? (TemplateInterface) folder : null;
    }

    @Override
    public List getLifecycleTemplates() throws RemoteException, ServiceException {
        TemplateInterface folder = getLifecycleTemplateFolder();
        return folder == null ? new ArrayList<LifecycleInterface>() : search(folder, "Lifecycle");
    }

    /** The lifecycle template marked Default, else the first one; null when there is none. */
    @Override
    public LifecycleInterface getDefaultLifecycleTemplate() throws RemoteException, ServiceException {
        List templates = getLifecycleTemplates();
        for (Object t : templates) {
            // Only the exact attribute value true marks a default, and the first such template in
            // search order is returned.
            if ("true".equals(((MMObject) t).getMMAttribute("Default"))) {
                return (LifecycleInterface) t;
            }
        }
        return templates.isEmpty() ? null : (LifecycleInterface) templates.get(0);
    }

    @Override
    public LifecycleInterface getLifecycleTemplateByName(String templateName) throws RemoteException, ServiceException {
        for (Object t : getLifecycleTemplates()) {
            // Names must match exactly, case included; the first match in search order is
            // returned.
            if (((LifecycleInterface) t).getName().equals(templateName)) {
                return (LifecycleInterface) t;
            }
        }
        return null;
    }

    // ---- models ----

    /** The model goes to the models folder whose UUID is liaisonUID; the content is a zip of the model files or the one file. */
    @Override
    public AnalyticalModelInterface addModel(byte[] content, String name, String description, String filename, Map properties, String liaisonUID)
            throws RemoteException, ServiceException, IOException, ModelValidationException {
        // liaisonUID is looked up as the UUID of an object of any type. Anything but a models
        // folder, including no object at all, is refused.
        MetadataInterface folder = getObjectByUUID(liaisonUID);
        if (!(folder instanceof ModelInterface)) {
            throw new ModelValidationException(Message.format(RB.getResources(), "mmrepo.no.models.folder.fmt.txt", liaisonUID));
        }
        // The content is unpacked without a base name, so only top-level zip entries become files.
        return newModel(folder, name, description, unpack(content, filename, null), properties, null);
    }

    /** The model is named after the file; liaisonUID is kept as its LiaisonUID attribute. */
    @Override
    public AnalyticalModelInterface addModel(byte[] content, ModelInterface modelsFolder, String fileName, Map<String, Object> properties, String liaisonUID)
            throws RemoteException, ServiceException, IOException, ModelValidationException {
        // The name is the file name up to its last dot: churn.v2.zip gives churn.v2, and a name
        // without a dot is used whole.
        String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        AnalyticalModelInterface model = newModel(modelsFolder, name, "", unpack(content, fileName, null), properties, null);
        ((MMObject) model).set("LiaisonUID", liaisonUID);
        return model;
    }

    /** A model of the mining results: its id and repository as attributes, and its score code when the results have a provider. */
    @Override
    public AnalyticalModelInterface addModel(MiningResults miningResults, ModelInterface modelsFolder, String filename, Map<String, Object> properties,
            String description) throws RemoteException, ServiceException, IOException, ModelValidationException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        // Without a provider, no score code is written and the model gets no files.
        if (miningResults.getProvider() != null) {
            String code = miningResults.getProvider().getText(miningResults.getId(), "SASCODE");
            // The score code is stored under the given file name, or under MMTypes.SCORE_CODE when
            // that name is null or empty. Missing code is stored as an empty file.
            files.put(filename == null || filename.isEmpty() ? MMTypes.SCORE_CODE : filename, (code == null ? "" : code).getBytes(StandardCharsets.UTF_8));
        }
        // A copy of the properties is extended, so the caller's map is not changed. The mining id
        // and repository replace any properties of the same names.
        Map<String, Object> props = new HashMap<String, Object>(properties == null ? new HashMap<String, Object>() : properties);
        props.put("MiningResultsId", miningResults.getId());
        props.put("MiningRepository", miningResults.getRepository());
        return newModel(modelsFolder, miningResults.getName(), description, files, props, null);
    }

    @Override
    public AnalyticalModelInterface addModel(ModelTemplate modelTemplate, MMFolderInterface parentFolder, String fileName, String modelName, Map properties,
            Map<FileDescriptor, TransferredFileWrapper> files) throws RemoteException, ServiceException, IOException, ModelValidationException {
        // Only each descriptor's name is used, as the file name.
        Map<String, byte[]> named = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<FileDescriptor, TransferredFileWrapper> f : files.entrySet()) {
            named.put(f.getKey().getName(), f.getValue().getContent());
        }
        // The explicit template is passed on, so it wins over any Template property.
        AnalyticalModelInterface model = newModel(parentFolder, modelName, "", named, properties, modelTemplate);
        ((MMObject) model).set("FileName", fileName);
        return model;
    }

    @Override
    public AnalyticalModelInterface addModelByFilenames(ModelTemplate modelTemplate, ModelInterface parentFolder, String fileName, String modelName,
            Map properties, Map<String, TransferredFileWrapper> files) throws RemoteException, ServiceException, IOException, ModelValidationException {
        Map<String, byte[]> named = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, TransferredFileWrapper> f : files.entrySet()) {
            named.put(f.getKey(), f.getValue().getContent());
        }
        AnalyticalModelInterface model = newModel(parentFolder, modelName, "", named, properties, modelTemplate);
        ((MMObject) model).set("FileName", fileName);
        return model;
    }

    /** The zip's entries under baseName/ (or at its top) become the model's files. */
    @Override
    public AnalyticalModelInterface addModelRest(byte[] content, ModelInterface parentFolder, String baseName, String name, Map<String, Object> properties,
            String fileName) throws RemoteException, ServiceException, IOException, ModelValidationException {
        AnalyticalModelInterface model = newModel(parentFolder, name, "", unpack(content, fileName, baseName), properties, null);
        ((MMObject) model).set("FileName", fileName);
        return model;
    }

    /** Adds the zip's entries under baseName/ (or the content as the file baseName) to the model. */
    @Override
    public AnalyticalModelInterface addModelFile(byte[] content, AnalyticalModelInterface parentFolder, String baseName)
            throws RemoteException, ServiceException, IOException, ModelValidationException {
        // baseName is both the prefix stripped from zip entries and the file name used for non-zip
        // content, so a plain file is stored under baseName. Written files replace existing files
        // of the same name.
        for (Map.Entry<String, byte[]> f : unpack(content, baseName, baseName).entrySet()) {
            ((MMObject) parentFolder).writeFile(f.getKey(), f.getValue(), true);
        }
        return parentFolder;
    }

    @Override
    public AnalyticalModelInterface importModel(byte[] zipFileContent, MMFolderInterface modelFolder, String name, String description,
            Map<String, Object> properties, String filename) throws RemoteException, ServiceException, IOException, ModelValidationException {
        return newModel(modelFolder, name, description, unpack(zipFileContent, filename, null), properties, null);
    }

    /** A model whose score code is an analytic store, in the models folder at the URI. */
    @Override
    public AnalyticalModelInterface importAStore(byte[] zipFileContent, String name, String description, String filename, Map<String, Object> properties,
            String modelFolderURI) throws RemoteException, ServiceException, IOException, ModelValidationException {
        // ScoreCodeType is forced to Analytic Store on a copy of the properties, replacing any
        // value the caller gave.
        Map<String, Object> props = new HashMap<String, Object>(properties == null ? new HashMap<String, Object>() : properties);
        props.put("ScoreCodeType", "Analytic Store");
        // The folder URI may be a WebDAV URL or an SBIP path. newModel refuses a null or
        // unsuitable folder with a ModelValidationException.
        return newModel(getObject(modelFolderURI), name, description, unpack(zipFileContent, filename, null), props, null);
    }

    private static PMMLParse parse(byte[] pmml) throws ModelValidationException {
        // Both PMMLParse failures and read errors become a ModelValidationException that carries
        // the parser's message.
        try {
            return new PMMLParse(new InputStreamAdapter(new ByteArrayInputStream(pmml)));
        } catch (MRBadPMMLException | IOException e) {
            throw new ModelValidationException(e, Message.format(RB.getResources(), "mmrepo.pmml.invalid.fmt.txt", e.getMessage()));
        }
    }

    /** The variables as the file name; PMMLParse gives no reader when the PMML has none (no Output, no target). */
    private static void putVariables(Map<String, byte[]> files, String name, Reader variables) throws IOException {
        if (variables != null) {
            files.put(name, IOUtils.toString(variables).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Checks the PMML with PMMLParse and stores it as model.pmml with its input, output and target
     * variables (those it has), its function and algorithm, under the PMML template.
     */
    @Override
    public ModelRegistrationResults addPMMLModel(InputStreamAdapter pmmlContentAdapter, ModelInterface modelsFolderInterface, String name, String description)
            throws RemoteException, ServiceException, IOException, ModelValidationException {
        // The stream is read into bytes once, so the same bytes can be both parsed and stored.
        byte[] pmml = pmmlContentAdapter.readAllBytes();
        PMMLParse parse = parse(pmml);
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put(MMTypes.PMML_FILE, pmml);
        try {
            // Each variable file is added only when PMMLParse provides it; a target file makes
            // newModel create a PredictionModel.
            putVariables(files, MMTypes.INPUT_VARS, parse.createInputFromPMML());
            putVariables(files, MMTypes.OUTPUT_VARS, parse.createOutputFromPMML());
            putVariables(files, MMTypes.TARGET_VARS, parse.createTargetFromPMML());
        } catch (MRBadPMMLException e) {
            throw new ModelValidationException(e, Message.format(RB.getResources(), "mmrepo.pmml.invalid.fmt.txt", e.getMessage()));
        }
        Map<String, String> props = new HashMap<String, String>();
        props.put("ModelFunction", parse.getFunctionName());
        props.put("Algorithm", parse.getAlgorithmName());
        props.put("ScoreCodeType", "PMML");
        props.put("PMMLVersion", parse.getPMMLVersion());
        // When no PMML template is known, only the Template attribute is set to PMML. newModel
        // then finds it already set and does not fall back to the default template.
        ModelTemplate template = modelTemplateManager == null ? null : modelTemplateManager.getModelTemplate("PMML");
        if (template == null) {
            props.put("Template", "PMML");
        }
        AnalyticalModelInterface model = newModel(modelsFolderInterface, name, description, files, props, template);
        // The results carry only a registration message and the new model's entity URL; no code is
        // run.
        return new ModelRegistrationResults(new ExecutionResultsImpl(null, null, null, null,
            Message.format(RB.getResources(), "mmrepo.pmml.registered.fmt.txt", name), "", false, false), model.getEntityURL());
    }

    private static String modelFunction(byte[] zipFileContent) throws IOException, ModelValidationException {
        // Non-zip content is taken as one file named MMTypes.PMML_FILE. The first entry whose name
        // ends in .pmml, compared without case, is parsed, in zip order.
        for (Map.Entry<String, byte[]> f : unpack(zipFileContent, MMTypes.PMML_FILE, null).entrySet()) {
            if (f.getKey().toLowerCase().endsWith(".pmml")) {
                return parse(f.getValue()).getFunctionName();
            }
        }
        // Null when no entry ends in .pmml.
        return null;
    }

    /** The model function is that of the PMML file in the zip; false when there is none. */
    @Override
    public boolean checkModelFunctionNameSameWithProject(byte[] zipFileContent, ModelInterface modelFolder) throws RemoteException, ServiceException {
        try {
            String function = modelFunction(zipFileContent);
            // The model functions are compared ignoring case, so regression matches Regression.
            return function != null && function.equalsIgnoreCase(modelFolder.findParentProject().getModelFunction());
        } catch (IOException | ModelValidationException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    @Override
    public boolean checkPMMLModelHaveSameFunctionNameWithProject(InputStreamAdapter pmmlContentAdapter, ModelInterface modelFolderInterface)
            throws RemoteException, ServiceException {
        try {
            // The PMML is parsed fully just for its function name; parse and read failures become
            // a ServiceException.
            return parse(pmmlContentAdapter.readAllBytes()).getFunctionName().equalsIgnoreCase(modelFolderInterface.findParentProject().getModelFunction());
        } catch (IOException | ModelValidationException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /** Writes the files; with replaceRest, the model's other template files are removed; isScored marks the model scored. */
    @Override
    public void updateModelFiles(ModelTemplate template, AnalyticalModelInterface model, Map<FileDescriptor, TransferredFileWrapper> files,
            boolean replaceRest, boolean isScored) throws RemoteException, ServiceException, IOException {
        MMObject m = obj(model);
        // Names written in this call; they are spared from deletion below and listed in the
        // history entry.
        Set<String> written = new LinkedHashSet<String>();
        for (Map.Entry<FileDescriptor, TransferredFileWrapper> f : files.entrySet()) {
            m.writeFile(f.getKey().getName(), f.getValue().getContent(), true);
            written.add(f.getKey().getName());
        }
        // Only files the template names can be removed, and only when present and not just
        // written; the model's other files stay.
        if (replaceRest && template != null) {
            for (FileDescriptor d : template.getAllFileList()) {
                MMContent file = m.getFile(d.getName());
                if (file != null && !written.contains(d.getName())) {
                    file.delete();
                }
            }
        }
        if (isScored) {
            // When isScored is false, an existing Scored attribute is left as it is.
            m.set("Scored", "true");
        }
        m.addHistory("Update", "Files " + written);
    }

    @Override
    public ContentInterface addTrainingDatasourceSummaryDataset(InputStreamAdapter data, ResourceInterface resourceFolder) throws RemoteException, ServiceException {
        try {
            // Stored under a fixed file name, replacing any earlier summary.
            return obj(resourceFolder).writeFile("trainingSummary.sas7bdat", data.readAllBytes(), true);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public ContentInterface addFileElement(AnalyticalModelInterface analyticalModel, FileDescriptor descriptor, InputStream data, String mimeType,
            boolean override) throws RemoteException, ServiceException {
        try {
            // The file is written first and then given its content type; override is passed
            // straight to writeFile.
            MMContent file = obj(analyticalModel).writeFile(descriptor.getName(), data.readAllBytes(), override);
            file.setContentType(mimeType);
            return file;
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public ContentInterface addFileElement(AnalyticalModelInterface analyticalModel, FileDescriptor descriptor, ReaderAdapter data, String mimeType,
            boolean override) throws RemoteException, ServiceException {
        try {
            // The reader's content is read fully as text, encoded as UTF-8 and passed to the
            // stream variant.
            return addFileElement(analyticalModel, descriptor, new ByteArrayInputStream(IOUtils.toString(data).getBytes(StandardCharsets.UTF_8)), mimeType, override);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    /** Runs the model's pre code and score code (in the batch session in batch mode) and records it in the model's history. */
    @Override
    public ExecutionResultsImpl generateModelMetadata(ModelTemplate modelTemplate, AnalyticalModelInterface model) throws RemoteException, ServiceException {
        if (modelTemplate != null) {
            // The given template is recorded on the model before its code is built.
            obj(model).set("Template", modelTemplate.getName());
        }
        // The pre code comes first because it sets up the model's files and library, which the
        // score code uses.
        String code = model.generatePreCode() + model.getSourceCodeAsString();
        // Batch mode uses the batch session opened by setBatchMode; otherwise execute is called
        // with false.
        ExecutionResultsImpl results = batchMode ? executor.executeInBatchMode(code) : executor.execute(code, false);
        // The results are not inspected, so the history entry is added even when execution reports
        // errors.
        model.addHistory("Generate metadata", model.getName());
        return results;
    }

    /** A project without variable files takes those of its champion model. */
    @Override
    public void generateProjectMetadata(ProjectInterface projectFolder) throws RemoteException, ServiceException {
        AnalyticalModelInterface champion = projectFolder.getChampionModel();
        // A project without a champion model is refused before any file is touched.
        if (champion == null) {
            throw new ServiceException(Message.format(RB.getResources(), "mmrepo.no.champion.fmt.txt", projectFolder.getName()));
        }
        for (String name : new String[] {MMTypes.INPUT_VARS, MMTypes.OUTPUT_VARS}) {
            MMContent own = obj(projectFolder).getFile(name);
            MMContent model = obj(champion).getFile(name);
            // A project file is replaced when it is missing, empty or holds no VARIABLE elements,
            // and only if the champion has that file. A malformed project file makes
            // Variables.parse throw IllegalArgumentException.
            if ((own == null || own.getContentAsBytes().length == 0 || Variables.parse(obj(projectFolder).getText(name)).length == 0) && model != null) {
                obj(projectFolder).writeFile(name, model.getContentAsBytes(), true);
            }
        }
    }

    /** The milestone actions under the folder whose Participants name the user; with addSecurityFor, also those with no participants. */
    @Override
    public List queryMilestoneActionsForUser(MMFolderInterface projectFolder, String userURI, boolean addSecurityFor) throws RemoteException, ServiceException {
        List<MilestoneActionInterface> actions = new ArrayList<MilestoneActionInterface>();
        for (MetadataInterface o : search(projectFolder, "MilestoneAction")) {
            String participants = ((MMObject) o).getMMAttribute("Participants");
            // Empty participants include the action only when addSecurityFor is true. Otherwise
            // the user URI must equal one comma-separated entry exactly, without trimming, so
            // u1,u2 matches u2 but u1, u2 does not.
            if (participants == null || participants.isEmpty() ? addSecurityFor : Arrays.asList(participants.split(",")).contains(userURI)) {
                actions.add((MilestoneActionInterface) o);
            }
        }
        return actions;
    }

    /** The owner of the folder and the participants of the milestone actions under it. */
    @Override
    public List<String> retrieveParticipants(MMFolderInterface folder) throws RemoteException, ServiceException {
        // Keeps insertion order and drops duplicates: the owner comes first, then the participants
        // in order of first appearance.
        Set<String> participants = new LinkedHashSet<String>();
        participants.add(folder.getOwner());
        for (MetadataInterface o : search(folder, "MilestoneAction")) {
            String p = ((MMObject) o).getMMAttribute("Participants");
            if (p != null && !p.isEmpty()) {
                participants.addAll(Arrays.asList(p.split(",")));
            }
        }
        return new ArrayList<String>(participants);
    }

    /**
     * Sets up a project group: its function, type, scoring mode, variables and user mappings, and
     * one project per entry of projectGroupMetas with the group's variables.
     */
    @Override
    public TaskExecutionDTO initializeProjectGroupFolder(ProjectGroupInterface projectGroupFolder, List<ProjectGroupVO> projectGroupMetas, String projectGroupName,
            String projectGroupDescription, String modelFunctionName, String modelType, List<Map<String, String>> inputVars, List<Map<String, String>> outputVars,
            String scoringMode, Map<String, String> userMappings) throws RemoteException, ServiceException {
        // Group attributes and variable files are written before any project, so they remain even
        // when projects fail.
        MMObject group = obj(projectGroupFolder);
        group.set("Description", projectGroupDescription);
        group.set("ModelFunction", modelFunctionName);
        group.set("ModelType", modelType);
        group.set("ScoringMode", scoringMode);
        group.writeFile(MMTypes.INPUT_VARS, Variables.toXml(inputVars).getBytes(StandardCharsets.UTF_8), true);
        group.writeFile(MMTypes.OUTPUT_VARS, Variables.toXml(outputVars).getBytes(StandardCharsets.UTF_8), true);
        // User mappings become user attributes of the group only when given.
        if (userMappings != null) {
            group.setMMUserAttributes(userMappings);
        }
        TaskExecutionDTO result = new TaskExecutionDTO();
        for (ProjectGroupVO meta : projectGroupMetas) {
            try {
                // Each project gets the group's input and output variables; a null project type
                // falls back to the group's model function.
                ProjectInterface project = createProjectFolder(meta.getName(), meta.getDescription(),
                    meta.getProjectType() == null ? modelFunctionName : meta.getProjectType(), inputVars, outputVars, projectGroupFolder);
                result.getCreated().add(((MMObject) project).getPath());
            } catch (ServiceException e) {
                result.getErrors().add(meta.getName() + ": " + e.getMessage());
            }
        }
        // The history entry uses projectGroupName; the group's own name is not changed.
        group.addHistory("Initialize", projectGroupName);
        return result;
    }

    // ---- rename, copy, move, remove ----

    @Override
    public void removeObject(MetadataInterface object) throws RemoteException, ServiceException {
        // Only Content objects can be removed, and never the repository root.
        if (!(object instanceof Content) || object.getEntityURL().equals(getDavRepo().getUrl())) {
            throw new ServiceException(Message.format(RB.getResources(), "mmrepo.cannot.remove.fmt.txt", object));
        }
        ((Content) object).delete();
        // The name and URL for the audit record are read from the object after it is deleted.
        addAuditRecorder(object.getName(), "Delete", object.getEntityURL(), AuditableAction.DELETE.toString());
    }

    /** Renames the object in its folder; the default version of a project follows its rename. */
    @Override
    public MetadataInterface reNameObject(MetadataInterface source, String newName) throws RemoteException, ServiceException {
        MMObject parent = obj(((ContentInterface) source).getParent());
        // A name already taken in the same parent is refused before anything moves.
        if (parent.getItem(newName) != null) {
            throw new ServiceException(Message.format(RB.getResources(), "mmrepo.duplicate.name.fmt.txt", newName, parent.getPath()));
        }
        String oldName = source.getName();
        // A rename is a WebDAV move to the new child URL within the same parent.
        transfer(source, parent.childUrl(newName), true);
        // If the renamed version was the project's default, DefaultVersion follows the new name so
        // that the default is kept.
        if (source instanceof VersionInterface && oldName.equals(parent.getMMAttribute("DefaultVersion"))) {
            parent.set("DefaultVersion", newName);
        }
        // The object is wrapped again from its new URL, because source still refers to the old
        // one.
        MetadataInterface renamed = getDavRepo().wrap(parent.childUrl(newName));
        if (renamed instanceof MMObject) {
            ((MMObject) renamed).addHistory("Rename", oldName + " to " + newName);
        }
        return renamed;
    }

    /** Copies the object under the new name; without cascade, its subfolders stay behind. Copied objects get new UUIDs and entity keys. */
    @Override
    public MetadataInterface copyToObject(MetadataInterface source, FolderInterface target, String newName, boolean cascade) throws RemoteException, ServiceException {
        // The target must be a valid folder for the source and must not already hold the new name.
        checkTarget(source, target, newName);
        String url = obj(target).childUrl(newName);
        transfer(source, url, false);
        MetadataInterface copy = getDavRepo().wrap(url);
        if (copy instanceof MMObject) {
            // Without cascade, the copy's subfolders are deleted after a full copy, leaving only
            // its own files and attributes.
            if (!cascade) {
                for (Object sub : ((MMObject) copy).getSubfolders()) {
                    ((MMObject) sub).delete();
                }
            }
            // Each repository object the search finds under the copy gets a fresh UUID and a
            // 32-character hex entity key, so lookups by UUID or key do not find the source.
            for (MetadataInterface o : search((MMObject) copy, null)) {
                if (o instanceof MMObject) {
                    ((MMObject) o).set("UUID", UUID.randomUUID().toString());
                    ((MMObject) o).set("EntityKey", UUID.randomUUID().toString().replace("-", ""));
                }
            }
        }
        return copy;
    }

    @Override
    public MetadataInterface moveToObject(MetadataInterface source, FolderInterface target) throws RemoteException, ServiceException {
        // Moves keep the object's name, and a target that already holds that name is refused.
        checkTarget(source, target, source.getName());
        String url = obj(target).childUrl(source.getName());
        transfer(source, url, true);
        return getDavRepo().wrap(url);
    }

    private void checkTarget(MetadataInterface source, FolderInterface target, String name) throws RemoteException, ServiceException {
        // Used only by copy and move; rename checks the name in its own parent.
        if (!isValidTarget(source, target) || obj(target).getItem(name) != null) {
            throw new ServiceException(Message.format(RB.getResources(), "mmrepo.invalid.target.fmt.txt", target.getName(), source.getName()));
        }
    }

    private static void transfer(MetadataInterface source, String url, boolean move) throws RemoteException, ServiceException {
        try {
            // The source's entity URL is used directly as the DAV address, and DAV failures become
            // a ServiceException.
            DAVResource r = new DAVResource(source.getEntityURL(), null, null);
            if (move) {
                r.moveTo(url);
            } else {
                r.copyTo(url);
            }
        } catch (DAVException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * A target is valid when it is a folder of this repository, neither the source nor below it,
     * and of a type that may hold the source's type. Copy and move also refuse a target that holds
     * an object of the name.
     */
    @Override
    public boolean isValidTarget(MetadataInterface source, FolderInterface target) throws RemoteException, ServiceException {
        // Targets that are not repository objects, and a null source, are never valid.
        if (!(target instanceof MMObject) || source == null) {
            return false;
        }
        String from = source.getEntityURL();
        String to = target.getEntityURL();
        // The added slash keeps siblings apart: for a source .../A, the target .../A/B is refused
        // as lying inside it, but .../AB is allowed.
        if (to.equals(from) || to.startsWith(from + "/")) {
            return false;
        }
        List<String> parents = PARENT_TYPES.get(source.getType());
        // Types not listed in PARENT_TYPES may go into any folder.
        return parents == null || parents.contains(target.getType());
    }

    // ---- startup code, scheduled tasks ----

    @Override
    public String getStartupCode() throws RemoteException, ServiceException {
        // Reads the startup code file at the root; a missing file reads as empty code.
        String code = ((MMObject) getRootFolder()).getText(STARTUP_CODE);
        return code == null ? "" : code;
    }

    /**
     * Overwrites the root's startup file with the text as UTF-8; startupcode must not be null.
     */
    @Override
    public void setStartupCode(String startupcode) throws RemoteException, ServiceException {
        ((MMObject) getRootFolder()).writeFile(STARTUP_CODE, startupcode.getBytes(StandardCharsets.UTF_8), true);
    }

    /** The objects of the type that have a job id. */
    @SuppressWarnings("unchecked")
    private <T> List<T> scheduled(String type) throws RemoteException, ServiceException {
        List<T> tasks = new ArrayList<T>();
        // Searches the whole repository for the type and keeps objects with a non-empty JES_JobID
        // attribute. The unchecked cast relies on the type string matching T.
        for (MetadataInterface o : search(getRootFolder(), type)) {
            String job = ((MMObject) o).getMMAttribute("JES_JobID");
            if (job != null && !job.isEmpty()) {
                tasks.add((T) o);
            }
        }
        return tasks;
    }

    /** The scoring tasks with a job id. */
    @Override
    public List<ScoringTaskInterface> getScheduledScoringTasks() throws RemoteException, ServiceException {
        return scheduled("ScoringTask");
    }

    /** The performance monitoring folders with a job id. */
    @Override
    public List<PerformanceMonitorInterface> getScheduledPerformanceTasks() throws RemoteException, ServiceException {
        return scheduled("PerformanceMonitor");
    }

    // ---- audit ----

    @Override
    public SearchResults getAuditRecorders(String name, String type) throws RemoteException {
        // The search is done entirely by the audit service.
        return auditRecorderService.search(name, type);
    }

    /** Logs the record with the audit service and appends it to the audit trail in the audit folder. */
    @Override
    public void addAuditRecorder(String name, String operation, String description, String type) throws RemoteException {
        // The audit service is called first; if it fails, the call ends before the trail file is
        // touched.
        String user = userName();
        auditRecorderService.log(AuditRecorderHelper.getAuditInfo(user, userSessionFactory.getLocalSession().getEntityKey(),
            name, operation, description, type));
        try {
            AuditTrailManagerImpl trail = AuditTrailManagerImpl.getInstance();
            // The trail is initialized from the configured audit folder the first time it has no
            // file.
            if (trail.getTrailFile() == null) {
                trail.initialize(configuration.getAuditFolderPath());
            }
            trail.addEntry(operation, user, name, description);
        } catch (IOException e) {
            // Trail write failures are only logged, so the operation that triggered the audit
            // still succeeds.
            logger.warn("Cannot write the audit trail", e);
        }
    }

    /** One audit record of the object's properties. */
    @Override
    public void addModelPropertiesToAuditRecorder(String objectId, Map<String, ? extends Object> props) throws RemoteException, ServiceException {
        // A TreeMap orders the properties by key so the record text is stable: b=2 and a=1 give
        // {a=1, b=2}.
        addAuditRecorder(objectId, "Properties", String.valueOf(new java.util.TreeMap<String, Object>(props)), AuditableAction.UPDATE.toString());
    }

    // ---- defaults ----

    @Override
    public VersionInterface getDefaultScoringVersion(ProjectInterface projectFolder) throws RemoteException, ServiceException {
        // The project picks the version named as default, or else its first version.
        return projectFolder.getDefaultScoringVersion();
    }

    @Override
    public AnalyticalModelInterface getChampionModel(VersionInterface version) throws RemoteException, ServiceException {
        // Null when no model in the version is marked champion.
        return version.getChampionModel();
    }
}
