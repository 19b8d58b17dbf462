/*
 * Declares the operations a client calls on a model management service over Java RMI. It extends
 * Remote and each method declares RemoteException, so every call can fail in transport as well as
 * with the service's own ServiceException. The calls fall into groups: repository lookup, browsing
 * mining results and model groups, running commands and tasks, publishing projects, models,
 * folders and user-defined functions, identity and participant queries, preferences, and the
 * template managers. Arguments and results cross the RMI boundary, so each must be serializable or
 * itself remote.
 */
package com.ralnoro.analytics.modelmanager;

import com.ralnoro.analytics.modelmanager.client.ExportedProject;
import com.ralnoro.analytics.modelmanager.core.UDFPublishException;
import com.ralnoro.analytics.modelmanager.core.template.FolderTemplateManager;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplate;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplateManager;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplateManager;
import com.ralnoro.analytics.modelmanager.eminer.EMModelGroup;
import com.ralnoro.analytics.modelmanager.eminer.MiningResults;
import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.ScoringTaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.report.ReportingTaskInterface;
import com.ralnoro.analytics.modelmanager.server.MMRepositoryImpl;
import com.ralnoro.analytics.modelmanager.server.PersistenceException;
import com.ralnoro.metadata.IdentityGroup;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryDef;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.ChannelInterface;
import com.ralnoro.services.information.metadata.ContentInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.swing.models.remotefileselector2.rmi.RemoteFileServiceModelRmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Remote interface for Analytics Model Management
 */
public interface RemoteModelManagement extends Remote {

  /**
   * The namespace URI is wrapped in braces, the form that lets a local name be appended to give a
   * qualified property name such as {namespace}name.
   */
  public static final String PROPERTY_NAMESPACE = "{http://www.ralnoro.com/xml/namespace/app/emm}";
  
  public static final String ENTERPRISE_MINER = "EnterpriseMiner";
 
  /*
   * getUserName()
   * 
   * @returns String - logged user name in analytics
   */
  public String getUserName() throws RemoteException;

  /*
   * getMMRepositories()
   * 
   * Returns the model repositories.
   */

  public List getMMRepositories() throws RemoteException, ServiceException;

  /*
   * getRepositoryDefs()
   * 
   * Returns list of repository defs which associated with the model management
   * 
   * @returns list of repository defs.
   */
  public List getRepositoryDefs() throws RemoteException, ServiceException;

  /*
   * addRepository()
   * 
   * Adds a repository
   * 
   * @param repDef Repository def. to add
   * 
   * @return repository implementation.
   */
  public MMRepositoryImpl addRepository(RepositoryDef repDef)
    throws RemoteException, ServiceException;

  /*
   * getExistingMiningModels()
   * 
   * Retrieves existing mining results
   * 
   * @param repdef - repository def.
   * 
   * @return Mining results.
   */
  public MiningResults[] getExistingMiningModels(RepositoryDef repdef)
    throws RemoteException, ServiceException;

  /*
   * getExistingModelGroups()
   * 
   * Retrieves existing Model Group names
   * 
   * @param repdef - repository def.
   * 
   * @return EM Model Groups.
   */
  public EMModelGroup[] getExistingModelGroups(RepositoryDef repdef)
    throws RemoteException, ServiceException;

  /**
   * This overload limits the search to one model group in the given repository. The two overloads
   * below narrow it further, by model template or by project.
   */
  public MiningResults[] getExistingMiningModels(RepositoryDef def,
    EMModelGroup modelGroup) throws RemoteException, ServiceException;

  public MiningResults[] getExistingMiningModels(RepositoryDef def,
    EMModelGroup modelGroup, ModelTemplate modeltemplate)
    throws RemoteException, ServiceException;

  public MiningResults[] getExistingMiningModels(RepositoryDef def,
    EMModelGroup modelGroup, ProjectInterface project)
    throws RemoteException, ServiceException;

  /**
   * Runs a command string on the service. The two overloads below run a reporting task or a
   * scoring task instead, and all three return their outcome as ExecutionResults.
   */
  public ExecutionResults execute(String commands) throws RemoteException,
    ServiceException;

  public ExecutionResults execute(ReportingTaskInterface rt)
    throws RemoteException, ServiceException;

  public ExecutionResults execute(ScoringTaskInterface st)
    throws RemoteException, ServiceException;

  /**
   * Sets preferences
   * @param newPrefs - map name value pairs of properties.
   */
  @SuppressWarnings("rawtypes")
  public void setPreferences(Map newPrefs) throws RemoteException, ServiceException, PersistenceException;

  /*
   * Gets preferences
   * @return - the map of name - value pairs.
   */
  @SuppressWarnings("rawtypes")
  public Map getPreferences() throws RemoteException, ServiceException, PersistenceException;

  /**
   * Publish overloads for projects and models. Those without a RepositoryDef leave the choice of
   * target repository to the implementation, and each returns a MetadataInterface.
   */
  public MetadataInterface publish(ProjectInterface project)
    throws RemoteException, ServiceException;

  public MetadataInterface publish(ProjectInterface project,
    RepositoryDef repositoryDef, String projectName) throws RemoteException,
    ServiceException;

  public MetadataInterface publish(AnalyticalModelInterface amModel)
    throws RemoteException, ServiceException;

  /**
   * This overload places the model in a given folder of a given repository, whereas the matching
   * project overload above takes a project name instead of a folder.
   */
  public MetadataInterface publish(AnalyticalModelInterface amModel,
    RepositoryDef repositoryDef, FolderInterface folder)
    throws RemoteException, ServiceException;

  public MetadataInterface publish(AnalyticalModelInterface amModel,
    String modelName) throws RemoteException, ServiceException;

  public MetadataInterface publish(ProjectInterface project,
    String projectName) throws RemoteException, ServiceException;

  /**
   * Returns only a boolean for the mining result id and expected type, unlike
   * getExistingMiningModel further down, which returns the result itself.
   */
  public boolean miningResultExist(String miningResultId,
    String expectedMiningResultType) throws RemoteException,
    ServiceException;

  /**
   * Unlike the other publish overloads, this one returns an ExecutionStatus. It takes a channel,
   * program XML, a raw map of reference servers and a code generation flag.
   */
  public ExecutionStatus publish(MMFolderInterface folder,
    ChannelInterface cInfo, String programXML, Map refServers,
    boolean codeGen) throws RemoteException, ServiceException;

  public List<ChannelInterface> getChannels() throws RemoteException,
    ServiceException;

  public RepositoryDef[] getEMRepositoryDefs() throws RemoteException,
    ServiceException;

  public MetadataInterface createOMRObject(String uri, String filename)
    throws RemoteException, ServiceException;

  public ExecutionResults getPhysicalTableData(PhysicalTableInterface ptObj)
    throws RemoteException, ServiceException;

  public ExecutionResults getPhysicalTableData(PhysicalTableInterface ptObj,
    ScoringTaskInterface st) throws RemoteException, ServiceException;

  public ExecutionResults openSasDataset(ContentInterface contentInfo)
    throws RemoteException, ServiceException;

  public List<IdentityGroup> getIdentityGroups() throws RemoteException, ServiceException;

  /**
   * Over RMI the participants list is passed by copy, so the caller's list is never changed and
   * the filtered names come back only in the returned list.
   */
  public List<String> filterParticipantsOnType(List<String> participants, String identityType)
    throws RemoteException, ServiceException;

  public List<? extends IdentityInterface> getParticipants()
    throws RemoteException, ServiceException;

  public List<PersonInterface> getPersons() throws RemoteException, ServiceException;

  public RepositoryDef [] getPublishRepositoryDefs() throws RemoteException, ServiceException;
  public List getBIPRootFolders(RepositoryDef repDef) throws RemoteException, ServiceException;
  
  /**
   * The raw List in and out means the compiler checks no element types, so callers must know what
   * the implementation puts in the returned list.
   */
  public List validateParticipants(List participants)
    throws RemoteException, ServiceException;
  
  /**
   * Unless a returned manager's class is itself remote, it reaches the client as a serialized
   * copy, so changes made to it on the client need not reach the server.
   */
  public FolderTemplateManager getFolderTemplateManager() throws RemoteException, ServiceException;
  public ModelTemplateManager  getModelTemplateManger()   throws RemoteException, ServiceException;
  public ReportTemplateManager getReportTemplateManager() throws RemoteException, ServiceException; 
  /**
   * Takes thirteen arguments in a fixed order, with several Strings or booleans next to each
   * other, so arguments swapped by position still compile. It returns a String and can also fail
   * with UDFPublishException.
   */
  public String publishUDF(String mmTable, String dbLibRef,  String project, 
      String version,  String projectName, String owner, boolean promote, boolean protect, 
      int revision,  boolean replace,   String update,
      boolean registerDS, String dsName) throws RemoteException, ServiceException, UDFPublishException;
  /**
   * Takes the promote, protect and replace options as Strings, unlike the booleans of publishUDF,
   * and returns an int rather than a boolean.
   */
  public int validateUDFName(String mmTable, String dbLibRef,  String promote,  String protect,
      String replace,  String tableName, String udfNameExpectedFinal) throws RemoteException,ServiceException;
  public String getDBPrefixCounter(String mmTable, String dbLibRef,  String udfName,  String channel) throws RemoteException,ServiceException;
  
  /**
   * Here the revision is a long, while publishUDF takes it as an int.
   */
  public ExportedProject[] getExistingMiningResults(String mmTable, String libRef,  String promote,
    long revision) throws RemoteException, ServiceException;

  public ServerInterface [] getPublishServerDefs()  throws RemoteException, ServiceException;
  /**
   * Looks up a single mining result by id, whereas the getExistingMiningModels overloads above
   * return arrays.
   */
  public MiningResults getExistingMiningModel(String miningresultID) throws RemoteException, ServiceException;
  public FolderInterface getFolder(String uri) throws RemoteException, ServiceException;
  public String [] getLoginInfo()throws RemoteException, ServiceException;
  public RemoteFileServiceModelRmi getRFSInformationServiceModel() throws RemoteException, ServiceException;
}
