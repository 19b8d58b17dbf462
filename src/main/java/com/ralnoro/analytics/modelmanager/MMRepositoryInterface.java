package com.ralnoro.analytics.modelmanager;

import com.ralnoro.analytics.modelmanager.core.AuthorizationException;
import com.ralnoro.analytics.modelmanager.core.DumbForDependencyInterface;
import com.ralnoro.analytics.modelmanager.core.FileDescriptor;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplate;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplateManager;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplate;
import com.ralnoro.analytics.modelmanager.eminer.MiningResults;
import com.ralnoro.analytics.modelmanager.metadata.DAVRepository;
import com.ralnoro.analytics.modelmanager.metadata.LifecycleInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.MilestoneActionInterface;
import com.ralnoro.analytics.modelmanager.metadata.MilestoneInterface;
import com.ralnoro.analytics.modelmanager.metadata.ProjectGroupVO;
import com.ralnoro.analytics.modelmanager.metadata.ScoringTaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.TaskExecutionDTO;
import com.ralnoro.analytics.modelmanager.metadata.TransferredFileWrapper;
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
import com.ralnoro.io.InputStreamAdapter;
import com.ralnoro.io.ReaderAdapter;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.metadata.ContentInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.RemarksInterface;
import com.ralnoro.svcs.audit.client.SearchResults;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Repository operations for folders, models, tasks and audit records. Methods declared without
 * RemoteException or ServiceException bar implementations from throwing those checked exceptions.
 */
public interface MMRepositoryInterface extends DumbForDependencyInterface
{
    /**
     * The braces are part of the value. It is a namespace URI written in {uri} form.
     */
    public static final String PROPERTY_NAMESPACE = "{http://www.ralnoro.com/xml/namespace/app/emm}";

    /**
     * Declared with no checked exceptions, so no implementation may throw RemoteException or
     * ServiceException from it.
     */
    public void setBatchMode(boolean batchMode);

    public void removeObject(MetadataInterface object)
        throws RemoteException, ServiceException;

    /**
     * This overload takes no parent folder. The three-argument form names the parent explicitly.
     */
    public ModelGroupInterface createModelGroup(String name, String description)
        throws RemoteException, ServiceException;

    public ModelGroupInterface createModelGroup(String name, String description, MMFolderInterface parentFolder)
        throws RemoteException, ServiceException;
    
    /**
     * A project group folder requires a ModelGroupInterface parent, unlike createProjectFolder,
     * which accepts any MMFolderInterface.
     */
    public ProjectGroupInterface createProjectGroupFolder(String name, String description, ModelGroupInterface modelGroup)
        throws RemoteException, ServiceException;

    /**
     * inputs and outputs are lists of String-to-String maps. projectType is a plain string.
     */
    public ProjectInterface createProjectFolder(String name, String description, String projectType, List<Map<String, String>> inputs, List<Map<String, String>> outputs, MMFolderInterface parentFolder)
        throws RemoteException, ServiceException;

    /**
     * Folder creation follows the hierarchy in the parameter types: a version under a project,
     * then task, model and report folders under a version.
     */
    public VersionInterface createVersionFolder(String name, String description, ProjectInterface projectFolder)
        throws RemoteException, ServiceException;
    
    /**
     * The task's parent is a TaskInterface folder. enabled is passed in at creation.
     */
    public ScoringTaskInterface createScoringTask(String name, String description, TaskInterface taskFolder, boolean enabled)
        throws RemoteException, ServiceException;    

    /**
     * Remarks take a version folder as parent.
     */
    public RemarksInterface createRemarks(String name, String description, VersionInterface versionFolder)
        throws RemoteException, ServiceException;  
    
    public TaskInterface createTaskFolder(String name, String description, VersionInterface versionFolder)
        throws RemoteException, ServiceException;
    
    public ModelInterface createModelFolder(String name, String description, VersionInterface versionFolder)
        throws RemoteException, ServiceException;
    
    public ReportInterface createReportFolder(String name, String description, VersionInterface versionFolder)
        throws RemoteException, ServiceException;
    
    // Methods to create user-defined folders, depending on the parent folder type.
    public UserDefinedInterface createUserDefinedFolder(String name, String description, ProjectInterface parent)
        throws RemoteException, ServiceException;
    
    /**
     * The overload is chosen by the compile-time type of parent, not its runtime type. A reference
     * of a more general folder type must be cast before the call.
     */
    public UserDefinedInterface createUserDefinedFolder(String name, String description, VersionInterface parent)
        throws RemoteException, ServiceException;
    
    public UserDefinedInterface createUserDefinedFolder(String name, String description, DocumentInterface parent)
        throws RemoteException, ServiceException;
    
    public UserDefinedInterface createUserDefinedFolder(String name, String description, ModelInterface parent)
        throws RemoteException, ServiceException;
    
    public UserDefinedInterface createUserDefinedFolder(String name, String description, TaskInterface parent)
        throws RemoteException, ServiceException;
    
    public UserDefinedInterface createUserDefinedFolder(String name, String description, ReportInterface parent)
        throws RemoteException, ServiceException;
    
    public UserDefinedInterface createUserDefinedFolder(String name, String description, ResourceInterface parent)
            throws RemoteException, ServiceException;

    public UserDefinedInterface createUserDefinedFolder(String name, String description, AnalyticalModelInterface parent)
        throws RemoteException, ServiceException;

    public UserDefinedInterface createUserDefinedFolder(String name, String description, UserDefinedInterface parent)
        throws RemoteException, ServiceException;

    public void verifyReport(ReportTemplate reportTemplate, List<AnalyticalModelInterface> models) throws RemoteException, ServiceException;

    /**
     * templatePath is a ReportTemplate object, not a path string. parameters is a map of untyped
     * values.
     */
    public ReportingTaskInterface createReportingTask(String name, String description, ReportInterface reportFolder, ReportTemplate templatePath, List<AnalyticalModelInterface> reportModels, List<String> reportUserInputs, String outputType, Map<String, Object> parameters)
        throws RemoteException, ServiceException;

    public AdHocReportingTaskInterface createAdHocReportingTask(String name, String description, ReportInterface reportFolder)
        throws RemoteException, ServiceException;

    /**
     * Two overloads: the parent is either the templates folder or a version folder.
     */
    public LifecycleInterface createLifecycle(String name, String description, TemplateInterface templatesFolder)
        throws RemoteException, ServiceException;

    public LifecycleInterface createLifecycle(String name, String description, VersionInterface versionFolder)
        throws RemoteException, ServiceException;
    
    public MilestoneInterface createMilestone(String name, String description, LifecycleInterface lifecycle)
        throws RemoteException, ServiceException;

    public MilestoneActionInterface createMilestoneAction(String name, String description, MilestoneInterface milestone)
        throws RemoteException, ServiceException;

    /**
     * These overloads return raw Lists with no declared element type, so callers cast each
     * element.
     */
    public List retrieveNamedObjects(MMFolderInterface startFolder, String type) throws RemoteException, ServiceException;

    public List retrieveNamedObjects(MMFolderInterface startFolder, FilterInterface filter) throws RemoteException, ServiceException;

    public List retrieveNamedObjects(FilterInterface filter) throws RemoteException, ServiceException;

    /**
     * Retrieve all objects under a folder which can be published
     * 
     * @param startFolder MMFolderInterface
     * @return List of AnalyticalModelInterface
     * @throws RemoteException
     * @throws ServiceException
     */
    public List retrievePublishableObjects(MMFolderInterface startFolder) throws RemoteException, ServiceException;

    /**
     * Returns a raw List, like retrievePublishableObjects; the element type is not declared here.
     */
    public List retrievePublishableReports(MMFolderInterface startFolder) throws RemoteException, ServiceException;

    /**
     * List of all Analytical models that belong to the same Version folder structure
     * @param startFolder MMFolderInterface
     * @return List of Map objects, where, each Map object may have keys - "objectUri", "containerFolderName"
     * @throws RemoteException
     * @throws ServiceException
     */
    public List<Map<String, Object>> retrievePublishableModels(MMFolderInterface startFolder) throws RemoteException, ServiceException;

    public List<MMFolderInterface> retrieveStructure(String path) throws RemoteException, ServiceException;

    public List getLifecycleTemplates() throws RemoteException, ServiceException;

    public LifecycleInterface getDefaultLifecycleTemplate() throws RemoteException, ServiceException;

    public LifecycleInterface getLifecycleTemplateByName(String templateName) throws RemoteException, ServiceException;

    /**
     * The no-argument form returns MMFolderInterface. getRootFolder(String) below returns
     * FolderInterface instead.
     */
    public MMFolderInterface getRootFolder() throws RemoteException, ServiceException;

    public String getTemplatesFolderUrl() throws RemoteException, ServiceException;

    public TemplateInterface createLifecycleTemplateFolder() throws RemoteException, ServiceException;

    public TemplateInterface getLifecycleTemplateFolder() throws RemoteException, ServiceException;

    /**
     * The addModel overloads differ in argument order. Here name and description come before
     * filename and properties.
     */
    public AnalyticalModelInterface addModel(byte[] content, String name, String description, String filename, Map properties, String liaisonUID) throws RemoteException, ServiceException, IOException, ModelValidationException;

    public AnalyticalModelInterface addModel(byte[] content, ModelInterface modelsFolder, String fileName, Map<String, Object> properties, String liaisonUID) throws RemoteException, ServiceException, IOException, ModelValidationException;

    /**
     * Here the Map argument holds the model properties, and description comes last.
     */
    public AnalyticalModelInterface addModel(MiningResults miningResults, ModelInterface modelsFolder, String filename, Map<String, Object> properties, String description) throws RemoteException, ServiceException, IOException, ModelValidationException;

    /**
     * Unlike the other lookups, this declares only RemoteException, so implementations cannot
     * throw ServiceException from it.
     */
    public MetadataInterface getObject(String URI) throws RemoteException;

    /**
     * Get a metadata object by path.
     *
     * @param path The metadata object's path.
     * @return The metadata object, or null if not found.
     * @throws RemoteException
     * @throws ServiceException
     */
    public MetadataInterface getObjectByPath(String path) throws RemoteException, ServiceException;

    /**
     * Get a metadata object by entityKey.
     *
     * @param entityKey The metadata object's entityKey.
     * @return The metadata object, or null if not found.
     * @throws RemoteException
     * @throws ServiceException
     */
    public MetadataInterface getObjectByEntityKey(String entityKey) throws RemoteException, ServiceException;

    /**
     * Get a metadata object by UUID (i.e., id).
     *
     * @param uuid Object UUID.
     * @param types optional list of string literals depicting metadata types to
     * be returned. By specifying a restriction list, an attempt to CREATE
     * duplicate modelmanager object is blocked. If no restriction, an empty
     * array should be provided.
     *
     * @return MetadataInterface modelmanager object.
     * @throws RemoteException
     * @throws ServiceException
     */
    public MetadataInterface getObjectByUUID(String uuid, String... types) throws RemoteException, ServiceException;

    /**
     * Retrieve the object from the MM repository using the URI.
     * @param uri The object's URI.
     * @return The object or null if not found.
     * @throws RemoteException
     * @throws ServiceException
     */
    public MetadataInterface getObjectByRepositoryID(String uri) throws RemoteException, ServiceException;

    /**
     * Retrieve the root folder from the MM repository using the URI.
     * @param uri The repository's URI.
     * @return The object or null if not found.
     * @throws RemoteException
     * @throws ServiceException
     */
    public FolderInterface getRootFolder(String uri) throws RemoteException, ServiceException;

    public MetadataInterface reNameObject(MetadataInterface source, String newName) throws RemoteException, ServiceException;

    /**
     * newName names the copy and cascade is passed through. moveToObject takes no new name.
     */
    public MetadataInterface copyToObject(MetadataInterface source, FolderInterface target, String newName, boolean cascade) throws RemoteException, ServiceException;

    public MetadataInterface moveToObject(MetadataInterface source, FolderInterface target) throws RemoteException, ServiceException;

    public boolean isValidTarget(MetadataInterface source, FolderInterface target) throws RemoteException, ServiceException;

    /**
     * The parameter type is written out in full but is the same imported
     * com.ralnoro.io.InputStreamAdapter.
     */
    public ContentInterface addTrainingDatasourceSummaryDataset(com.ralnoro.io.InputStreamAdapter data, ResourceInterface resourceFolder) throws RemoteException, ServiceException;

    /**
     * This overload takes an InputStream. The one below takes a ReaderAdapter with the same other
     * arguments.
     */
    public ContentInterface addFileElement(AnalyticalModelInterface analyticalModel, FileDescriptor descriptor, InputStream data, String mimeType, boolean override) throws RemoteException, ServiceException;

    public ContentInterface addFileElement(AnalyticalModelInterface analyticalModel, FileDescriptor descriptor, ReaderAdapter data, String mimeType, boolean override) throws RemoteException, ServiceException;

    /**
     * Returns the concrete ExecutionResultsImpl, not the ExecutionResults interface, so callers
     * depend on that class.
     */
    public ExecutionResultsImpl generateModelMetadata(ModelTemplate modelTemplate, AnalyticalModelInterface model) throws RemoteException, ServiceException;

    public void generateProjectMetadata(ProjectInterface projectFolder) throws RemoteException, ServiceException;

    public List queryMilestoneActionsForUser(MMFolderInterface projectFolder, String userURI, boolean addSecurityFor) throws RemoteException, ServiceException;

    public List<String> retrieveParticipants(MMFolderInterface folder) throws RemoteException, ServiceException;

    /**
     * Retrieve all models in the repository.
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public List getAllModels() throws RemoteException, ServiceException;

    /**
     * Returns ModelRegistrationResults rather than the model itself, unlike the addModel methods.
     */
    public ModelRegistrationResults addPMMLModel(InputStreamAdapter pmmlContentAdapter, ModelInterface modelsFolderInterface, String name, String description) throws RemoteException, ServiceException, IOException, ModelValidationException;

    /**
     * Takes no name or description. One overload takes a project, the other a project group.
     */
    public PerformanceMonitorInterface createPerformanceMonitorFolder(ProjectInterface project) throws RemoteException, ServiceException;

    public PerformanceMonitorInterface createPerformanceMonitorFolder(ProjectGroupInterface projectGroup) throws RemoteException, ServiceException;

    public List<Map<String, String>> retrieveAllModels(MMFolderInterface startFolder) throws RemoteException, ServiceException;
    
    /**
     * The parent is a project folder, not a version folder.
     */
    public ModelRetrainInterface createRetrainFolder(String name, String description, ProjectInterface projectFolder)
            throws RemoteException, ServiceException;

    /**
     * The startup code is read and replaced as a single String.
     */
    public String getStartupCode() throws RemoteException, ServiceException;

    public void setStartupCode(String startupcode) throws RemoteException, ServiceException;

    public List<ScoringTaskInterface> getScheduledScoringTasks() throws RemoteException, ServiceException;
    
    public List<PerformanceMonitorInterface> getScheduledPerformanceTasks() throws RemoteException, ServiceException;

    /**
     * Return the document URL of the files area under /Template Files/Model Template files/.
     * @return document URL of the "External" files area
     * @throws RemoteException
     * @throws AuthorizationException
     */
    public String getTemplatesExtFolderUrl() throws RemoteException, AuthorizationException;

    /**
     * Set the model template manager, which is used for determining the contents and setup of a model.
     * @param modelTemplateManager The ModelTemplateManager.
     */
    public void setModelTemplateManager(ModelTemplateManager modelTemplateManager);

    /**
     * Retrieve one or more audit records based on the name and type.
     * @param name The audit recorder's name to use as a filter.
     * @param type The audit recorder's type to use as a filter.
     * @return The search results.
     * @throws RemoteException
     */
    public SearchResults getAuditRecorders(String name, String type) throws RemoteException;

    /**
     * Add an audit record.
     * @param name The audit record's name: the name of the audited object.
     * @param operation The operation done on the object.
     * @param description A description of the audit record.
     * @param type The audit record's type: the auditable action.
     * @throws RemoteException
     */
    public void addAuditRecorder(String name, String operation, String description, String type) throws RemoteException;

    /**
     * Create published model folder
     * 
     * @param name
     * @param description
     * @param parentFolder
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public PublishedModelInterface createPublishModelFolder(String name, String description, MMFolderInterface parentFolder)
                throws RemoteException, ServiceException;
    
    /**
     * Create a named object
     * 
     * @param name
     * @param description
     * @param parentFolder
     * @param type
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public MMFolderInterface createNamedObject(String name, String description, FolderInterface parentFolder, String type) 
                throws RemoteException, ServiceException;

    /**
     * Given a template, add a new model to the repository.
     * @param modelTemplate The ModelTemplate.
     * @param parentFolder The parent folder that holds the model.
     * @param fileName The file name containing the document element.
     * @param modelName The model name.
     * @param properties The model properties.
     * @param files The file content, keyed by file descriptor.
     * @return The newly created model.
     * @throws RemoteException
     * @throws ServiceException
     * @throws IOException
     * @throws ModelValidationException
     */
    public AnalyticalModelInterface addModel(ModelTemplate modelTemplate, MMFolderInterface parentFolder, String fileName, String modelName, Map properties, Map<FileDescriptor, TransferredFileWrapper> files)
        throws RemoteException, ServiceException, IOException, ModelValidationException;
        
    /**
     * Given a template, add a new model to the repository.
     * This method is similar to addModel except that the files are keyed by file name.
     * @param modelTemplate The ModelTemplate.
     * @param parentFolder The parent folder that holds the model.
     * @param fileName The file name containing the document element.
     * @param modelName The model name.
     * @param properties The model properties.
     * @param files The file content, keyed by file name.
     * @return The newly created model.
     * @throws RemoteException
     * @throws ServiceException
     * @throws IOException
     * @throws ModelValidationException
     */
    public AnalyticalModelInterface addModelByFilenames(ModelTemplate modelTemplate, ModelInterface parentFolder, String fileName, String modelName, Map properties, Map<String, TransferredFileWrapper> files) throws RemoteException,
        ServiceException, IOException, ModelValidationException;

    /**
     * Add a new model to the repository.
     * @param content The content of the file, typically a zip.
     * @param parentFolder The parent folder that holds the model.
     * @param baseName The base name of the content element.
     * @param name The model name.
     * @param properties The model's properties.
     * @param fileName The file name containing the document element.
     * @return The newly created model.
     * @throws RemoteException
     * @throws ServiceException
     * @throws IOException
     * @throws ModelValidationException
     */
    public AnalyticalModelInterface addModelRest(byte[] content, ModelInterface parentFolder, String baseName, String name, Map<String, Object> properties, String fileName)
        throws RemoteException, ServiceException, IOException, ModelValidationException;
    
    /**
     * Add a formal model to the repository.
     * @param content The content of the file, typically a zip.
     * @param parentFolder The parent folder that holds the model.
     * @param baseName The base name of the content element.
     * @return The newly created model.
     * @throws RemoteException
     * @throws ServiceException
     * @throws IOException
     * @throws ModelValidationException
     */
    public AnalyticalModelInterface addModelFile(byte[] content, AnalyticalModelInterface parentFolder, String baseName)
        throws RemoteException, ServiceException, IOException, ModelValidationException;

    /**
     * Method to check whether project and model function name are same or not
     *
     * @param zipFileContent
     * @param modelFolder
     * @return <code>true</code> if project and model function name same otherwise <code>false</code>
     * @throws ServiceException 
     * @throws RemoteException 
     */
    public boolean checkModelFunctionNameSameWithProject(byte[] zipFileContent, ModelInterface modelFolder)
                throws RemoteException, ServiceException;

    /**
     * Create document folder object
     * 
     * @param parentFolder
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public DocumentInterface createDocumentFolder(FolderInterface parentFolder)
                throws RemoteException, ServiceException;

    /**
     * Create a model retrain report in a ReportRetrainPanel 
     * 
     * @param name
     * @param description
     * @param parentFolder
     * @param analyticalStore null if no analytic Store file is selected.
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public ModelRetrainReportInterface createModelRetrainReportFolder(String name, String description,
                ModelRetrainInterface parentFolder, String analyticalStore) throws RemoteException, ServiceException;

    /**
     * Add a model to a specified Models folder.
     * 
     * @param zipFileContent
     * @param name
     * @param description
     * @param filename
     * @param properties
     * @param modelFolder
     * @return
     * @throws RemoteException
     * @throws ServiceException
     * @throws IOException
     * @throws ModelValidationException
     */
    public AnalyticalModelInterface importModel(byte[] zipFileContent, MMFolderInterface modelFolder, String name, String description, Map<String, Object> properties, String filename)
                throws RemoteException, ServiceException, IOException, ModelValidationException;

    /**
     * Import astore
     * 
     * @param zipFileContent
     * @param name
     * @param description
     * @param filename
     * @param properties
     * @param modelFolderURI
     * @return
     * @throws RemoteException
     * @throws ServiceException
     * @throws IOException
     * @throws ModelValidationException
     */
    public AnalyticalModelInterface importAStore(byte[] zipFileContent, String name, String description, String filename, Map<String, Object> properties, String modelFolderURI)
                throws RemoteException, ServiceException, IOException, ModelValidationException;

    /**
     * Initialize a new Project Group
     * 
     * @param projectGroupFolder
     * @param projectGroupMetas
     * @param projectGroupName
     * @param projectGroupDescription
     * @param modelFunctionName
     * @param modelType
     * @param inputVars
     * @param outputVars
     * @param scoringMode
     * @param userMappings
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public TaskExecutionDTO initializeProjectGroupFolder(ProjectGroupInterface projectGroupFolder, List<ProjectGroupVO> projectGroupMetas,
                String projectGroupName, String projectGroupDescription, String modelFunctionName , String modelType,
                List<Map<String, String>> inputVars, List<Map<String, String>> outputVars,
                String scoringMode, Map<String, String> userMappings) throws RemoteException, ServiceException;

    /**
     * List of all Analytical models that belong to the same Version folder structure along with model import
     * status(sucess or failed)
     * 
     * @param startFolder
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public List<Map<String, String>> retrieveAllModelsWithRetrainableMark(MMFolderInterface startFolder) throws RemoteException,
                ServiceException;
    
    /**
     * Method to check PMML Model function and project function same or not
     * 
     * @param pmmlContentAdapter
     * @param modelFolderInterface
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public boolean checkPMMLModelHaveSameFunctionNameWithProject(InputStreamAdapter pmmlContentAdapter, ModelInterface modelFolderInterface)
                throws RemoteException, ServiceException;

    /**
     * Update model files
     * 
     * @param template
     * @param model
     * @param files
     * @param replaceRest
     * @param isScored
     * @throws RemoteException
     * @throws ServiceException
     * @throws IOException
     */
    public void updateModelFiles(ModelTemplate template, AnalyticalModelInterface model, Map<FileDescriptor, TransferredFileWrapper> files,
                boolean replaceRest, boolean isScored) throws RemoteException, ServiceException, IOException;

    /**
     * Add model properties to auditrecorder
     * 
     * @param objectId
     * @param props
     * @throws RemoteException
     * @throws ServiceException
     */
    public void addModelPropertiesToAuditRecorder(String objectId, Map<String, ? extends Object> props) throws RemoteException,
                ServiceException;

    /**
     * Get default scoring version based on project
     * 
     * @param projectFolder
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public VersionInterface getDefaultScoringVersion(ProjectInterface projectFolder)
                throws RemoteException, ServiceException;

    /**
     * Get version champion model
     * 
     * @param version
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public AnalyticalModelInterface getChampionModel(VersionInterface version)
                throws RemoteException, ServiceException;

    /**
     * The repository's WebDAV tree, searchable with a Filter.
     * @return the repository
     */
    public DAVRepository getDavRepo();
}
