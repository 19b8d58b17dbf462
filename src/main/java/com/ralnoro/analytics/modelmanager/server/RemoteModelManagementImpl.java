/*
 * Turns model-management objects such as scoring tasks, single reports and aggregated reports into
 * generated macro code, and then either runs it through the injected Executor or hands it back as
 * a job. The code, log and listing are saved as files beside the task. Around that work it answers
 * metadata queries about repository groups, libraries, physical tables, channels, identity groups
 * and roles, using the local information service, the foundation repository and the session of the
 * current local user. Data sources are written as library.table, or as library.table:sas-library
 * when they lie outside the metadata server. They pass through getSASLibraryInterface and
 * getPhysicalTableInterface into generateDataMacroCode, which every code-building path uses. The
 * class also opens short-lived workspaces to read tables into data models, and it validates or
 * numbers function names for in-database publishing; the in-database cache fields and the static
 * library/table map are its only shared state.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.ExecutionResults;
import com.ralnoro.analytics.modelmanager.ExecutionStatus;
import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.client.ExportedModel;
import com.ralnoro.analytics.modelmanager.client.ExportedProject;
import com.ralnoro.analytics.modelmanager.core.AuthorizationException;
import com.ralnoro.analytics.modelmanager.core.InformationException;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplate;
import com.ralnoro.analytics.modelmanager.core.types.ReportType;
import com.ralnoro.analytics.modelmanager.core.types.ScoringTaskType;
import com.ralnoro.analytics.modelmanager.dto.BuildInfoDTO;
import com.ralnoro.analytics.modelmanager.dto.ReportInfoDTO;
import com.ralnoro.analytics.modelmanager.eminer.EMModelGroup;
import com.ralnoro.analytics.modelmanager.eminer.MiningResults;
import com.ralnoro.analytics.modelmanager.metadata.LocalFileLibrary;
import com.ralnoro.analytics.modelmanager.metadata.MMDataModel;
import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMLibrary;
import com.ralnoro.analytics.modelmanager.metadata.MMLibraryInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMPhysicalTable;
import com.ralnoro.analytics.modelmanager.metadata.MMPhysicalTableInterface;
import com.ralnoro.analytics.modelmanager.metadata.ScoringTaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.Variable;
import com.ralnoro.analytics.modelmanager.metadata.folder.AggregatedReportInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelRetrainReportInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.report.AdHocReport;
import com.ralnoro.analytics.modelmanager.metadata.report.AdHocReportingTaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.report.ReportingTaskInterface;
import com.ralnoro.analytics.modelmanager.score.ExecutionResultsImpl;
import com.ralnoro.analytics.modelmanager.score.LogList;
import com.ralnoro.analytics.modelmanager.server.teradata.CheckDatabaseInfo;
import com.ralnoro.analytics.modelmanager.server.teradata.GetCounter;
import com.ralnoro.analytics.modelmanager.server.teradata.ValidateUDFName;
import com.ralnoro.analytics.modelmanager.util.MMDataSetReader;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.analytics.modelmanager.util.Utility;
import com.ralnoro.framework.commons.util.BuildInfo;
import com.ralnoro.io.ReaderAdapter;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.RelationalSchema;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.modelmanager.ws.client.job.types.MmJobDTO;
import com.ralnoro.modelmanager.ws.client.job.types.MmJobStatus;
import com.ralnoro.modelmanager.ws.client.job.types.StringList;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Factory;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.RepositoryDef;
import com.ralnoro.services.information.RepositoryGroup;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerDef;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.UserFolderType;
import com.ralnoro.services.information.metadata.ChannelInterface;
import com.ralnoro.services.information.metadata.ColumnInterface;
import com.ralnoro.services.information.metadata.Content;
import com.ralnoro.services.information.metadata.ContentInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.information.metadata.PhysicalTableAttributes;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.services.information.metadata.SASLibraryInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.sg.datamodel.impl.SgDataModel;
import com.ralnoro.svcs.audit.client.AuditableAction;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.jdbc.ws.WSConnectionImpl;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.DatasetList;
import com.ralnoro.svcs.workspace.client.types.FlushLinesInputType;
import com.ralnoro.svcs.workspace.client.types.LinesResponseType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;
import com.ralnoro.svcs.workspace.client.types.UseLibref;
import com.ralnoro.text.Message;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no per-request state beyond the in-database cache fields and the static library/table map.
 * Every other field is a collaborator injected through a setter, and most methods fetch the
 * current local user from the user session factory on each call.
 */
public class RemoteModelManagementImpl {

	private static final long serialVersionUID = 2L;

	// object fields ----------------------------

	private static final String className = RemoteModelManagementImpl.class
			.getName();

	/**
	 * Derives the bundle name from the package of this class, so it comes out as
	 * com.ralnoro.analytics.modelmanager.server.Resources; every ResourceBundleHandler lookup
	 * below uses it.
	 */
	private static final String resourceBundleName = className.substring(0,
			className.lastIndexOf(".")) + ".Resources";

	private static Logger logger = LogManager.getLogger(className);

	/**
	 * Libref given to the folder library that openSasDataset assigns; the table name it returns
	 * carries this prefix.
	 */
	private static final String SMM_DATALIB = "SMMData";

	/**
	 * Names of the repository groups that getRepositoryDefs looks up: the default group for the
	 * no-argument call, and the other two for the mining and publishing lists.
	 */
	private static final String DEFAULT_REPO_GROUP = "SASModelManagerRepoGroup";
	private static final String EMINER_REPO_GROUP = "EMinerRepoGroup";
	private static final String PUBLISH_REPO_GROUP = "PublishRepoGroup";
	public static final String EXTENSION_MODEL_NAME = "ModelName";
	public static final String EXTENSION_MODEL_REVISION = "ModelCodeRevision";
	public static final String EXTENSION_EXPORT_TYPE = "ExportType";
	public static final String EXTENSION_MODEL_UUID = "ModelUUID";
	public static final String EXTENSION_PROJECT_UUID = "ProjectUUID";
	public static final String EXTENSION_PROJECT_NAME = "ProjectName";
	public static final String EXTENSION_VERSION_NAME = "VersionName";
	public static final String EXTENSION_ISCHAMPION = "IsChampionModel";
	public static final String EXTENSION_ISFROMDEFAULTVERSION = "IsFromDefaultVersion";
	public static final String EXTENSION_TRAINTABLE = "TrainTable";
	public static final String EXTENSION_PROJECT_EXPORT = "project";
	public static final String EXTENSION_MODEL_EXPORT = "model";
	public static final String EXTENSION_CHAMPIONMODEL_ID = "ChampionModelUUID";
	// return codes of the function name validation for Scoring Publish
	public static final int ValidateFunctionName = 0;
	/**
	 * Codes returned by validateEPName and validateUDFName. 0 means the name is free, 1 a clash
	 * found by the model-management uniqueness check, 2 a clash in the database, 3 an SQLException
	 * while opening the validator, and -1 any other failure while opening it.
	 */
	private static final int DuplicateModelManagementName = 1;
	private static final int DuplicateTeradataFunctionName = 2;
	private static final int ValidateTeradataConnectionError = 3;
	private static final int ValidateFunctionNameError = -1;

	/**
	 * In-database cache filled by the first getInDatabaseSupport call: the database names found in
	 * the license-check log, whether that log held the HPDA line, and a flag so the check program
	 * runs only once per instance.
	 */
	private List<String> databases = new ArrayList<String>();
	private boolean databaseschecked = false;
	private boolean HPDAIsInstalled = false;

	// initial fields ----------------------------
	private InformationServiceInterface localInfoService;
	/**
	 * Collaborators injected through the setters below. The methods use them without null checks,
	 * so each one must be set before any method that needs it runs.
	 */
	private Configuration configuration;
	private Executor executor;
	private WorkspaceFactoryServiceInterface workSpaceFactoryService;
	private FoundationRepositoryFactory foundationRepositoryFactory;
	private UserSessionFactory userSessionFactory;
	private MMRepositoryInterface repository;
	/**
	 * Static, so every instance shares one map. getAvailableLibaryInfoByCode replaces it
	 * wholesale, and it stays null until that method has run once.
	 */
	private static Map<String, List<String>> libraryTableInfo;

	public MMRepositoryInterface getRepository() {
		return repository;
	}

	public void setRepository(MMRepositoryInterface repository) {
		this.repository = repository;
	}

	/**
	 * Get the repository definition.
	 * 
	 * @return List of RepositoryDef
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public List<RepositoryDef> getRepositoryDefs() throws ServiceException,
			RemoteException {
		// Delegates to the private lookup with the default repository group; the mining and
		// publish variants below differ only in the group name and in returning an array.
		return getRepositoryDefs(DEFAULT_REPO_GROUP);
	}

	public RepositoryDef[] getEMRepositoryDefs() throws ServiceException,
			RemoteException {
		List<RepositoryDef> list = getRepositoryDefs(EMINER_REPO_GROUP);
		return list.toArray(new RepositoryDef[0]);
	}

	public RepositoryDef[] getPublishRepositoryDefs() throws ServiceException,
			RemoteException {
		List<RepositoryDef> list = getRepositoryDefs(PUBLISH_REPO_GROUP);
		return list.toArray(new RepositoryDef[0]);
	}

	/**
	 * Get BIP repository folder.
	 */
	public List<FolderInterface> getBIPRootFolders(RepositoryDef repoDef)
			throws ServiceException, RemoteException {
		// Returns an empty list instead of failing when no definition is given; otherwise it
		// connects as the local user. A connect failure whose root is an AuthorizationException is
		// rethrown as an authorization failure, and any other ServiceException as a generic
		// connect error, both formatted with the repository name. A null connection is also
		// reported as an authorization failure.
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		InformationServiceInterface info = getLocalInfoService();
		OMIRepositoryInterface repo = null;
		if (repoDef != null) {
			try {
				repo = (OMIRepositoryInterface) info.connect(userContext,
						repoDef);
			} catch (ServiceException e) {
				if (e.getRootException() instanceof AuthorizationException) {
					throw new AuthorizationException(Message.format(
							ResourceBundleHandler.getRBString(
									"modelrepo.warning.failed.to.connect.fmt.txt",
									resourceBundleName), repoDef.getName()));
				}
				throw new ServiceException(Message.format(
						ResourceBundleHandler.getRBString(
								"modelrepo.errors.failed.to.connect.fmt.txt",
								resourceBundleName), repoDef.getName()));
			}
			if (repo == null) {
				throw new AuthorizationException(Message.format(
						ResourceBundleHandler.getRBString(
								"modelrepo.warning.failed.to.connect.fmt.txt",
								resourceBundleName), repoDef.getName()));
			}
			if (!(repo instanceof OMIRepositoryInterface)) {
				throw new ServiceException(
						Message.format(
								ResourceBundleHandler.getRBString(
										"rmmi.must.be.sas.repos.fmt.txt",
										resourceBundleName), repoDef.getName()));
			}
			return repo.getRootFolders();
		}
		return new ArrayList<FolderInterface>();
	}

	/**
	 * Get the $Mining Results object found at the given path.
	 * 
	 * @param sbip
	 * @return MiningResults, or null if no object exists at the path
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public MiningResults getExistingMiningModel(String sbip)
			throws ServiceException, RemoteException {
		// Resolves the path to a metadata object, then uses that object's repository id to fetch
		// the mining results. They come from a model repository built for the metadata server (a
		// null server definition) and the same path. Returns null when nothing exists at the path.
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		InformationServiceInterface infoService = getLocalInfoService();
		MetadataInterface miningObj = infoService
				.getObjectByPath(userContext, new PathUrl(sbip));
		if (miningObj != null) {
			String repoID = miningObj.getReposId();
			ModelRepositoryImpl modelRepo = getModelRepository((ServerDef) null,
					sbip);
			return modelRepo.getMiningResultsByID(repoID);
		}

		return null;
	}

	/**
	 * Get a list of $ModelGroup objects.
	 * 
	 * @param repoDef
	 * @return ModelGroup[]
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public EMModelGroup[] getExistingModelGroups(RepositoryDef repoDef)
			throws ServiceException, RemoteException {
		// A null model repository yields an empty array. getModelRepository returns null when the
		// connection or the user's identity for the domain is missing. Service failures are
		// printed and rethrown unchanged.
		try {
			ModelRepositoryImpl modelRepo = getModelRepository(repoDef);
			if (modelRepo != null) {
				return modelRepo.getModelGroups();
			} else {
				return new EMModelGroup[0];
			}
		} catch (ServiceException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Execute scoring
	 */
	public ExecutionResultsImpl execute(ScoringTaskInterface task)
			throws ServiceException, RemoteException {

		// Refuses to run a task whose output data set map is null or empty, before any user lookup
		// or code generation takes place.
		Map<String, String> outputMap = task.getOutputDSMap();
		if (outputMap == null || outputMap.isEmpty()) {
			throw new IllegalStateException(
					RB.getStringResource("scoring.not.mapped.txt"));
		}

		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();

		// The task is also a folder in the repository, so these casts reach its parent project and
		// version, its URL, its history and the files saved beside it.
		ProjectInterface parentProject = ((MMFolderInterface) task)
				.findParentProject();
		VersionInterface parentVersion = ((MMFolderInterface) task)
				.findParentVersion();
		List<AnalyticalModelInterface> models = task.getModels();

		String ids = "";
		String ods = "";
		String rds = "";
		String tds = "";
		String nds = "";

		// More than one model, or none, counts as a batch run. The version defaults are used only
		// when every model sits under the task's own version, compared by entity key, so a single
		// model from another version switches all five tables to the project defaults. Exactly one
		// model is a real-time run and takes that model's own defaults.
		if (models.size() != 1) // batch code
		{
			boolean tryToGetFromVersion = true;
			Iterator<AnalyticalModelInterface> iter = models.iterator();
			while (iter.hasNext()) {
				AnalyticalModelInterface model = iter.next();
				VersionInterface parent = model.findParentVersion();
				if (!parentVersion.getEntityKey().equals(parent.getEntityKey())) {
					tryToGetFromVersion = false;
					break;
				}
			}
			if (tryToGetFromVersion) {
				ids = parentVersion.getDefaultIDS(true);
				ods = parentVersion.getDefaultODS(true);
				rds = parentVersion.getDefaultRDS(true);
				tds = parentVersion.getDefaultTDS(true);
				nds = parentVersion.getDefaultNDS(true);
			} else {
				ids = parentProject.getDefaultScoringInputDSTable();
				ods = parentProject.getDefaultScoringOutputDSTable();
				rds = parentProject.getDefaultResponseDSTable();
				tds = parentProject.getDefaultTestDSTable();
				nds = parentProject.getDefaultTrainDSTable();
			}
		} else {
			// real time code
			AnalyticalModelInterface model = models.get(0);
			ids = model.getDefaultScoringTaskInputTable(true);
			ods = model.getDefaultScoringTaskOutputTable(true);
			rds = model.getDefaultPerformanceTable(true);
			tds = model.getDefaultTestTable(true);
			nds = model.getDefaultTrainTable(true);
		}

		// The five default tables become %let pairs for data set and libref, in the order input,
		// output, performance, test, train. An empty table name still writes both macros, with
		// empty values.
		StringBuffer buf = new StringBuffer();
		// append model id
		buf.append("%let _MM_ModelID=%str(" + task.getModelId() + ");\n");

		buf.append(generateDataMacroCode(ids, "_MM_InputDS", "_MM_InputLib"));
		buf.append(generateDataMacroCode(ods, "_MM_OutputDS", "_MM_OutputLib"));
		buf.append(generateDataMacroCode(rds, "_MM_PerformanceDS",
				"_MM_PerformanceLib"));
		buf.append(generateDataMacroCode(tds, "_MM_TestDS", "_MM_TestLib"));
		buf.append(generateDataMacroCode(nds, "_MM_TrainDS", "_MM_TrainLib"));

		// output datasets
		ScoringTaskType scType = task.getScoringTaskExecutionType();
		String scIDS = task.getInputDSName();
		String tempLibName;
		tempLibName = task.getInputLibraryName();
		// A blank input library name is recovered by retrieveDatasourceLibname from the metadata
		// object that the input data set key points to.
		if (tempLibName == null || tempLibName.length() < 1) {
			String inputDSKey = task.getInputDSKey();
			tempLibName = retrieveDatasourceLibname(inputDSKey);
		}
		String scODS = task.getOutputDSName();
		// Production runs point _MM_InputDS and _MM_OutputDS at the chosen library tables; these
		// later %let statements override the defaults written above. Every other run type copies
		// the first obs rows of the input into a work table and sends the output to the task
		// folder library.
		if (scType == ScoringTaskType.PRODUCTION) {
			buf.append(generateDataMacroCode(tempLibName + "." + scIDS,
					"_MM_InputDS", null));
			tempLibName = task.getOutputLibraryName();
			if (tempLibName == null || tempLibName.length() < 1) {
				String outputDSKey = task.getOutputDSKey();
				tempLibName = retrieveDatasourceLibname(outputDSKey);
			}
			buf.append(generateDataMacroCode(tempLibName + "." + scODS,
					"_MM_OutputDS", null));
		} else {
			// pre score
			String obs = task.getNumberOfObs();
			// obs comes from the task as text and goes straight into the obs= option; for example
			// 100 gives select * from lib.scores(obs=100).
			MMLibraryInterface lib = getSASLibraryInterface(tempLibName + "."
					+ scIDS);
			String libref = lib.getLibref();
			buf.append("\n" + lib.generateLibref());
			buf.append("proc sql noprint ;\n");
			buf.append("create table _tmp_data_\n");
			buf.append("as \n");
			buf.append("select * from " + libref + "." + scIDS + "(obs=" + obs
					+ "); \n");
			buf.append("quit; \n");
			buf.append("%let _MM_InputDS=_tmp_data_; \n");

			// assign the WebDAV library and point _MM_OutputDs into it
			buf.append(Utility.getWebdavLibStatement(task, "SMMDavT",
					true, false));
			buf.append("%let _MM_OutputDs=SMMDavT." + scODS + ";\n");
		}
		// The buffer is cleared and reused so that _MM_TaskDir is defined first, then the data
		// macros, then the task's own generated code.
		String prePreCode = buf.toString();

		String taskPath = "\n%let _MM_TaskDir=%nrstr("
				+ ((MMFolderInterface) task).getEntityURL() + ");\n";
		buf.delete(0, buf.length());
		buf.append(taskPath);
		buf.append(prePreCode); // %let........
		buf.append(task.generateCode());

		// Two forms of the credential macros are built. The form built with false is prepended
		// only to the code that runs; the form built with true goes on the copy saved as
		// taskCode.sas, which is also passed through maskPassword.
		String withPassword = Utility.getUserPassMacro(Utility
				.getUserInfo(userContext.getIdentities()), false);
		String code = withPassword + buf.toString();
		ExecutionResultsImpl executionResults = getExecutor().execute(code,
				true);

		// History and the audit record are written once execution returns, whatever the run's
		// outcome, with the task name in the formatted message.
		String op = ResourceBundleHandler
				.getRBString("execute.txt", resourceBundleName);
		String auditInfo = Message.format(ResourceBundleHandler.getRBString(
				"rmmi.execute.sas.code.fmt", resourceBundleName),
				((MMFolderInterface) task).getName());
		((MMFolderInterface) task).addHistory(op, auditInfo);
		getRepository().addAuditRecorder(task.getName(), op, auditInfo,
				AuditableAction.EXECUTE.toString());
		// remove password from code
		withPassword = "";
		String withoutPassword = Utility.getUserPassMacro(Utility
				.getUserInfo(userContext.getIdentities()), true);
		code = withoutPassword + buf.toString();
		String sasLog = executionResults.getSASLog();
		String sasList = executionResults.getSASOutput();
		// The log and the listing are each saved only when non-empty.
		if (sasLog != null && sasLog.length() > 0) {
			((MMFolderInterface) task).addTextFile(new ReaderAdapter(
					new StringReader(executionResults.getSASLog())),
					"taskCode.log", true);
		}
		if (sasList != null && sasList.length() > 0) {
			((MMFolderInterface) task).addTextFile(new ReaderAdapter(
					new StringReader(executionResults.getSASOutput())),
					"taskCode.lst", true);
		}

		((MMFolderInterface) task).addTextFile(new ReaderAdapter(
				new StringReader(Utility.maskPassword(code))), "taskCode.sas",
				true);
		return executionResults;
	}

	/**
	 * Builds the same scoring program as execute, but as a job for the caller to run. It prepends
	 * the repository startup code, uses the job form of the data macros, and returns the code in
	 * an MmJobDTO instead of executing it.
	 */
	public MmJobDTO getScoringJobCode(ScoringTaskInterface task)
			throws ServiceException, RemoteException {
		MmJobDTO jobDTO = new MmJobDTO();
		Map<String, String> outputMap = task.getOutputDSMap();
		if (outputMap == null || outputMap.isEmpty()) {
			throw new IllegalStateException(
					RB.getStringResource("scoring.not.mapped.txt"));
		}

		// The looked-up user is not kept; the session factory call still runs, as it does in
		// execute.
		getUserSessionFactory().getLocalUser();

		ProjectInterface parentProject = ((MMFolderInterface) task)
				.findParentProject();
		VersionInterface parentVersion = ((MMFolderInterface) task)
				.findParentVersion();
		List<AnalyticalModelInterface> models = task.getModels();

		String ids = "";
		String ods = "";
		String rds = "";
		String tds = "";
		String nds = "";

		if (models.size() != 1) // batch code
		{
			boolean tryToGetFromVersion = true;
			Iterator<AnalyticalModelInterface> iter = models.iterator();
			while (iter.hasNext()) {
				AnalyticalModelInterface model = iter.next();
				VersionInterface parent = model.findParentVersion();
				if (!parentVersion.getEntityKey().equals(parent.getEntityKey())) {
					tryToGetFromVersion = false;
					break;
				}
			}
			if (tryToGetFromVersion) {
				ids = parentVersion.getDefaultIDS(true);
				ods = parentVersion.getDefaultODS(true);
				rds = parentVersion.getDefaultRDS(true);
				tds = parentVersion.getDefaultTDS(true);
				nds = parentVersion.getDefaultNDS(true);
			} else {
				ids = parentProject.getDefaultScoringInputDSTable();
				ods = parentProject.getDefaultScoringOutputDSTable();
				rds = parentProject.getDefaultResponseDSTable();
				tds = parentProject.getDefaultTestDSTable();
				nds = parentProject.getDefaultTrainDSTable();
			}
		} else {
			// real time code
			AnalyticalModelInterface model = models.get(0);
			ids = model.getDefaultScoringTaskInputTable(true);
			ods = model.getDefaultScoringTaskOutputTable(true);
			rds = model.getDefaultPerformanceTable(true);
			tds = model.getDefaultTestTable(true);
			nds = model.getDefaultTrainTable(true);
		}

		StringBuffer sasCode = new StringBuffer();
		sasCode.append(getRepository().getStartupCode() + ";\n");
		// append model id
		sasCode.append("%let _MM_ModelID=%str(" + task.getModelId() + ");\n");

		sasCode.append(generateDataMacroCodeJob(ids, "_MM_InputDS",
				"_MM_InputLib"));
		sasCode.append(generateDataMacroCodeJob(ods, "_MM_OutputDS",
				"_MM_OutputLib"));
		sasCode.append(generateDataMacroCodeJob(rds, "_MM_PerformanceDS",
				"_MM_PerformanceLib"));
		sasCode.append(generateDataMacroCodeJob(tds, "_MM_TestDS",
				"_MM_TestLib"));
		sasCode.append(generateDataMacroCodeJob(nds, "_MM_TrainDS",
				"_MM_TrainLib"));

		// output datasets
		ScoringTaskType scType = task.getScoringTaskExecutionType();
		String scIDS = task.getInputDSName();
		String tempLibName;
		tempLibName = task.getInputLibraryName();
		if (tempLibName == null || tempLibName.length() < 1) {
			String inputDSKey = task.getInputDSKey();
			tempLibName = retrieveDatasourceLibname(inputDSKey);
		}
		String scODS = task.getOutputDSName();
		// Sources outside the metadata server get the :sas-library suffix, for example work.scores
		// becomes work.scores:sas-library. getPhysicalTableInterface and getSASLibraryInterface
		// read that suffix and build a local library instead of searching metadata.
		boolean isFromMetadataServer = task.isInputDSFromMetadataServer();
		String inputDataSource = null;
		inputDataSource = tempLibName + "." + scIDS;
		if (!isFromMetadataServer) {
			inputDataSource += ":sas-library";
		}
		if (scType == ScoringTaskType.PRODUCTION) {
			sasCode.append(generateDataMacroCodeJob(inputDataSource,
					"_MM_InputDS", null));
			tempLibName = task.getOutputLibraryName();
			if (tempLibName == null || tempLibName.length() < 1) {
				String outputDSKey = task.getOutputDSKey();
				tempLibName = retrieveDatasourceLibname(outputDSKey);
			}

			String outputDataSource = tempLibName + "." + scODS;
			if (!task.isOutputDSFromMetadataServer()) {
				outputDataSource += ":sas-library";
			}
			sasCode.append(generateDataMacroCodeJob(outputDataSource,
					"_MM_OutputDS", null));
			// When the task uses HP, the configured performance statement is appended after the
			// output macro.
			if (task.isHPUsed()) {
				sasCode.append("\n")
						.append(configuration.getHPPerformanceStmt())
						.append("\n");
			}
		} else {
			// pre score
			String obs = task.getNumberOfObs();
			// Pre-score reads through the library of the full source string and uses the physical
			// table's resolved name, not the raw data set name, so a tagged source works here too.
			MMLibraryInterface lib = getSASLibraryInterface(inputDataSource);
			String libref = lib.getLibref();
			sasCode.append("\n" + lib.generateLibref())
					.append("proc sql noprint ;\n")
					.append("create table _tmp_data_\n").append("as \n")
					.append("select * from " + libref + "."
							+ getPhysicalTableInterface(inputDataSource)
									.getName() + "(obs=" + obs + "); \n")
					.append("quit; \n").append("%let _MM_InputDS=_tmp_data_; \n");

			// assign the WebDAV library and point _MM_OutputDs into it
			sasCode.append(Utility.getWebdavLibStatement(task, "SMMDavT",
					true, false));
			sasCode.append("%let _MM_OutputDs=SMMDavT." + scODS + ";\n");
		}

		String taskPath = "\n%let _MM_TaskDir=%nrstr("
				+ ((MMFolderInterface) task).getEntityURL() + ");\n";
		String preCode = sasCode.toString();
		sasCode.delete(0, sasCode.length());
		sasCode.append(taskPath);
		sasCode.append(preCode);
		sasCode.append(task.generateCode());

		String op = ResourceBundleHandler
				.getRBString("execute.txt", resourceBundleName);
		String auditInfo = Message.format(ResourceBundleHandler.getRBString(
				"rmmi.execute.sas.code.fmt", resourceBundleName),
				((MMFolderInterface) task).getName());
		((MMFolderInterface) task).addHistory(op, auditInfo);
		// The logon statement is fetched twice. The form built with false is saved, masked, as
		// taskCode.sas; the form built with true goes into the returned job's code list.
		String scoreCode = getExecutor().getDataStepLogonStatment(false)
				+ sasCode;
		ContentInterface codeCont = ((MMFolderInterface) task).addTextFile(
				new ReaderAdapter(new StringReader(
						Utility.maskPassword(scoreCode))), "taskCode.sas", true);
		getRepository().addAuditRecorder(task.getName(), op, auditInfo,
				AuditableAction.EXECUTE.toString());

		// The job records where the code was saved and which version it is, taken as the last
		// previous-version name; an empty version list would fail this index.
		jobDTO.setCodeLocation(codeCont.getPathUrl().getAbsolutePath());
		List versionNames = codeCont.getPreviousVersionNames();
		jobDTO.setCodeVersion("" + versionNames.get(versionNames.size() - 1));

		String code = getExecutor().getDataStepLogonStatment(true)
				+ sasCode.toString();
		jobDTO.getSASCodes().add(code);
		return jobDTO;
	}

	/**
	 * Joins the lines in order and, when linebreak is set, adds a newline after each line
	 * including the last; an empty list gives an empty string.
	 */
	private String getStringFromList(List<String> lines, boolean linebreak) {
		StringBuffer buf = new StringBuffer();
		for (String line : lines) {
			buf.append(line);
			if (linebreak) {
				buf.append("\n");
			}
		}
		return buf.toString();
	}

	/**
	 * Removes from the given list the first line that contains _MM_User=, then the first that
	 * contains _MM_Password=; a match counts only when the text starts after position 0. The break
	 * right after each remove ends the loop before the for-each goes on over the changed list.
	 */
	@SuppressWarnings("unused")
	private void removeMMPassword(StringList logs) {
		List<String> logList = logs.getItem();
		for (String each : logList) {
			if (each.indexOf("_MM_User=") > 0) {
				logList.remove(each);
				break;
			}
		}

		for (String each : logList) {
			if (each.indexOf("_MM_Password=") > 0) {
				logList.remove(each);
				break;
			}
		}

	}

	/**
	 * Reads only the first entry of the job status's task logs and task results, each a list of
	 * lines joined with newlines. The log passes through Utility.processLog before it is saved.
	 * Each file is saved only when non-empty, and the DTO then gets that file's path and newest
	 * version name.
	 */
	public MmJobDTO updateScoringJobLog(ScoringTaskInterface task,
			MmJobStatus jobStatus) throws RemoteException, ServiceException {
		MmJobDTO jobDTO = new MmJobDTO();
		StringList logList = (StringList) jobStatus.getTaskLogs().get(0);

		String sasLog = getStringFromList(logList.getItem(), true);
		String sasList = getStringFromList(((StringList) jobStatus
				.getTaskResults().get(0)).getItem(), true);

		if (sasLog != null && sasLog.length() > 0) {
			sasLog = Utility.processLog(sasLog);
			ContentInterface logCont = ((MMFolderInterface) task).addTextFile(
					new ReaderAdapter(new StringReader(sasLog)), "taskCode.log",
					true);
			List logVersions = logCont.getPreviousVersionNames();
			jobDTO.setLogLocation(logCont.getPathUrl().getAbsolutePath());
			jobDTO
					.setLogVersion("" + logVersions.get(logVersions.size() - 1));
		}
		if (sasList != null && sasList.length() > 0) {
			ContentInterface outputCont = ((MMFolderInterface) task)
					.addTextFile(new ReaderAdapter(new StringReader(sasList)),
							"taskCode.lst", true);
			List<String> outputVersion = (List<String>) outputCont
					.getPreviousVersionNames();
			jobDTO.setOutputLocation(outputCont.getPathUrl().getAbsolutePath());
			jobDTO.setOutputVersion(outputVersion.get(outputVersion.size() - 1));
		}
		return jobDTO;
	}

	/**
	 * Run a reporting task.
	 * 
	 * @param task
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public ExecutionResultsImpl execute(ReportingTaskInterface task)
			throws ServiceException, RemoteException {

		// Everything up to the final code runs inside one try, so a failure removes the
		// half-prepared task from the repository. An AuthorizationException is rethrown without
		// that removal, and checked exceptions other than ServiceException are wrapped in a
		// RuntimeException.
		String code = null;

		try {
			UserContextInterface userContext = getUserSessionFactory()
					.getLocalUser();
			ReportTemplate template = task.getTemplate();
			ReportTemplate.ReportProperty[] reportProperties = new ReportTemplate.ReportProperty[0];
			// A task without a template gets no property macros; the empty array keeps the loop
			// below from running.
			if (template != null) {
				reportProperties = template.getProperties();
			}
			StringBuilder librefSb = new StringBuilder();
			StringBuilder propertySb = new StringBuilder();
			if (reportProperties != null && reportProperties.length > 0) {
				for (int i = 0; i < reportProperties.length; i++) {
					if (reportProperties[i] != null) {
						String reportPropertyName = reportProperties[i].name;
						Object reportPropertyValue = task
								.getMMAttribute(reportProperties[i].name);
						if (reportPropertyName != null
								&& reportPropertyValue != null) {
							// Each template property with a non-null name and value becomes a
							// macro. A STRING value is wrapped in %str(), so a property cutoff of
							// 0.5 writes %let cutoff=%str(0.5);. A BOOLEAN is written as is. A
							// TABLE resolves to its libref.table form, and its libref statement is
							// collected separately. Properties of any other type are left out.
							if (ReportTemplate.ReportPropertyType.STRING
									.equals(reportProperties[i].type)) {
								propertySb.append("%let "
										+ reportPropertyName + "=%str("
										+ reportPropertyValue + ");\n");
							} else if (ReportTemplate.ReportPropertyType.BOOLEAN
									.equals(reportProperties[i].type)) {
								propertySb.append("%let "
										+ reportPropertyName + "="
										+ reportPropertyValue + ";\n");
							} else if (ReportTemplate.ReportPropertyType.TABLE
									.equals(reportProperties[i].type)) {
								String dataSource = reportPropertyValue
										.toString();
								MMPhysicalTableInterface table = getPhysicalTableInterface(dataSource);
								propertySb.append("%let "
										+ reportPropertyName + "=%str("
										+ table.getLibrefDotTable() + ");\n");
								librefSb.append(getLibrefStatement(reportPropertyValue
										.toString()));
							}
						}
					}
				}
				propertySb.append("\n");
			}

			// add input = output = train = test
			setReportDataSetInfo(task);
			// setReportDataSetInfo, called just before, stores the per-model data set macros on
			// the task, and this call sets its dashboard and code paths; both are in place before
			// generateCode runs.
			setReportPaths(task);

			// add datasource definition
			StringBuffer buf = new StringBuffer();
			// The program runs in this order: startup code, data source macros, the collected
			// libref statements, then the property macros. Every %let that names a libref.table
			// therefore follows its library assignment and precedes the report code.
			buf.append(getRepository().getStartupCode()).append("\n");
			buf.append(generateDatasourceMacro(task));
			buf.append(librefSb);
			buf.append(propertySb);

			// add dashboard default value
			ReportInfoDTO reportInfo = getConfiguration().getReportInfoDTO();
			// Report-type defaults come from the configuration: interval-target reports get the
			// sample seed and size, and PD reports get rho from the correlation coefficient.
			if (ReportType.INTERVAL_TARGET_REPOT.equals(task.getReportType())) {
				buf.append("%let _MM_SampleSeed = "
						+ reportInfo.getReportRandomSeed() + ";\n").append(
						"%let _MM_SampleSize = "
								+ reportInfo.getReportSampleSize() + ";\n");
			}
			if (ReportType.PD_REPORT.equals(task.getReportType())) {
				buf.append("%let rho = ").append(
						reportInfo.getCorrelationCoefficient()).append(";\n");
			}
			buf.append(task.generateCode());

			// As in scoring, the saved taskCode.sas gets the credential macro built with true and
			// is masked, while the copy that runs gets the form built with false.
			String withoutPassword = Utility.getUserPassMacro(Utility
					.getUserInfo(userContext.getIdentities()), true);
			code = withoutPassword + buf.toString();
			((MMFolderInterface) task).addTextFile(new ReaderAdapter(
					new StringReader(Utility.maskPassword(code))),
					"taskCode.sas", true);

			String withPassword = Utility.getUserPassMacro(Utility
					.getUserInfo(userContext.getIdentities()), false);
			code = withPassword + buf.toString();
			withPassword = "";
		} catch (AuthorizationException e) {
			throw e;
		} catch (RuntimeException e) {
			getRepository().removeObject(task);
			throw e;
		} catch (ServiceException e) {
			getRepository().removeObject(task);
			throw e;
		} catch (Exception e) {
			getRepository().removeObject(task);
			throw new RuntimeException(e);
		}

		// Execution sits outside the try, so a failing run leaves the task in the repository.
		ExecutionResultsImpl executionResults = getExecutor().execute(code,
				true);

		String op = RB.getStringResource("execute.txt");
		String auditInfo = Message.format(RB.getResources(),
				"rmmi.execute.sas.code.fmt", ((MMFolderInterface) task)
						.getName());
		((MMFolderInterface) task).addHistory(op, auditInfo);
		getRepository().addAuditRecorder(task.getName(), op, auditInfo,
				AuditableAction.EXECUTE.toString());

		String sasLog = executionResults.getSASLog();
		String sasList = executionResults.getSASOutput();
		if (sasLog != null && sasLog.length() > 0) {
			((MMFolderInterface) task).addTextFile(new ReaderAdapter(
					new StringReader(executionResults.getSASLog())),
					"taskCode.log", true);
		}
		if (sasList != null && sasList.length() > 0) {
			((MMFolderInterface) task).addTextFile(new ReaderAdapter(
					new StringReader(executionResults.getSASOutput())),
					"taskCode.lst", true);
		}

		return executionResults;
	}

	/** The report's dashboard folder and code folder (the user's code folder for a user-defined report). */
	private void setReportPaths(ReportingTaskInterface report)
			throws ServiceException, RemoteException {
		// The dashboard directory is always the configured work directory. The code path is the
		// user-defined code directory only when the template type equals USER_DEFINED; otherwise,
		// including when there is no template, it is the template code directory.
		report.setDashboardDir(getConfiguration().getDashboardWorkDir());
		if (report.getTemplate() != null
				&& ReportType.USER_DEFINED.toString().equals(
						report.getTemplate().getType())) {
			report.setCodePath(getConfiguration()
					.getUserDefinedCodeDirectory().getAbsolutePath());
		} else {
			report.setCodePath(getConfiguration()
					.getTemplateCodeDirectory().getAbsolutePath());
		}
	}

	// aggregated report
	public ExecutionResultsImpl execute(AggregatedReportInterface task)
			throws ServiceException, RemoteException {
		// Concatenates the code of every member report into one program and runs it in a single
		// execution, first setting in_aggregated_report=Y globally. For each report it sets the
		// data set macros and paths, then adds startup code and an ods proclabel with the
		// template's display name.
		List<ReportingTaskInterface> reports = task.getReports();
		String header = task.getDefineHeader();

		StringBuilder sb = new StringBuilder();
		sb.append(header + "\n"); // including the required macros
		sb.append("%global in_aggregated_report; \n").append(
				"%let in_aggregated_report=Y; \n");

		for (int i = 0; i < reports.size(); i++) {
			ReportingTaskInterface report = reports.get(i);
			setReportDataSetInfo(report);
			setReportPaths(report);
			// For HTML output, each report's output goes into its own ods document numbered from
			// 1, so bookmark_handler1 holds the first report; the macro after the loop is told how
			// many there are.
			if (task.getDefineFormat().equalsIgnoreCase("html")) {
				sb.append("ods document name=bookmark_handler")
						.append(i + 1).append("(write); \n");
			}
			sb.append(getRepository().getStartupCode() + "\n");
			sb
					.append("   ods proclabel \""
							+ report.getTemplate().getDisplayName() + "\"; \n");
			if (ReportType.INTERVAL_TARGET_REPOT.equals(report.getReportType())) {
				sb.append(
						"%let _MM_SampleSeed = "
								+ getConfiguration().getReportInfoDTO()
										.getReportRandomSeed() + ";\n").append(
						"%let _MM_SampleSize = "
								+ getConfiguration().getReportInfoDTO()
										.getReportSampleSize() + ";\n");
			}
			// default value for random response level and prior probability
			if (ReportType.DYNAMIC_LIFT.equals(report.getReportType())) {
				// Missing dynamic-lift attributes are written as empty macro values rather than
				// left undefined.
				String random_resp = (report.getMMAttribute("_MM_Random_Resp") == null) ? ""
						: report.getMMAttribute("_MM_Random_Resp");
				String prior_prob = (report.getMMAttribute("_MM_Prior_Prob") == null) ? ""
						: report.getMMAttribute("_MM_Prior_Prob");
				sb.append("%let _MM_Random_Resp = " + random_resp + ";\n")
						.append("%let _MM_Prior_Prob = " + prior_prob + ";\n");
			}

			// Get the header and footer if need
			if (i == 0) {
				sb.append(report.generateCodeForTheFirstAggregatedReport(task
						.getEntityURL()
						+ "/Output", task.getDefineFormat()));

			} else {
				sb.append("%start_bookmark_wrapper; \n");
				sb.append(report.generateCodeForNonFirstAggregatedReport());
			}
			if (task.getDefineFormat().equalsIgnoreCase("html")) {
				sb.append("ods document close; \n");
			}

		}

		if (task.getDefineFormat().equalsIgnoreCase("html")) {
			sb.append("%generate_aggregated_report_html(in_num="
					+ reports.size() + ") \n");
		}
		// The end macro closes the program for every format. No credential macro is prepended
		// here, and the masked code is saved only after execution.
		sb.append("%MM_ExportReportsEnd;");

		String code = sb.toString();
		ExecutionResultsImpl executionResults = getExecutor().execute(code,
				true);

		task.addTextFile(new ReaderAdapter(new StringReader(
				Utility.maskPassword(code))), "taskCode.sas", true);

		String sasLog = executionResults.getSASLog();
		String sasList = executionResults.getSASOutput();
		if (sasLog != null && sasLog.length() > 0) {
			task.addTextFile(new ReaderAdapter(new StringReader(
					executionResults.getSASLog())), "taskCode.log", true);
		}
		if (sasList != null && sasList.length() > 0) {
			task.addTextFile(new ReaderAdapter(new StringReader(
					executionResults.getSASOutput())), "taskCode.lst", true);
		}

		return executionResults;
	}

	/**
	 * Get Metadata object by ID.
	 * 
	 * @param id
	 * @return MetadataInterface
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	public MetadataInterface getObjectByID(String id) throws RemoteException,
			ServiceException {
		// Searches the user's server named METASERVER for an object whose Id equals the argument
		// and returns the first hit; no hit raises a RuntimeException.
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		ServerInterface server = locateAPServer(userContext);
		Filter filter = new Filter("Id", FilterInterface.EQUALS, id);
		List<MetadataInterface> list = server.search(filter);
		if (list == null || list.size() < 1) {
			throw new RuntimeException("The object was not found!");
		}
		return list.get(0);
	}

	/**
	 * Delegates to the injected repository instead of the metadata server search above.
	 */
	public MetadataInterface getObject(String id) throws RemoteException,
			ServiceException {
		return getRepository().getObject(id);
	}

	/**
	 * Get a list of channel.
	 * 
	 * @return ChannelInterface[]
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	@SuppressWarnings("unchecked")
	public List<ChannelInterface> getChannels() throws ServiceException,
			RemoteException {
		// Searches the foundation repository for ITChannel objects; a ServiceException is printed
		// and gives an empty list.
		try {
			OMIRepositoryInterface infoRepo = (OMIRepositoryInterface) getFoundationRepository();
			Filter filter = new Filter();
			filter.setType("ITChannel");
			return (List<ChannelInterface>) infoRepo
					.search(filter);
		} catch (ServiceException e) {
			e.printStackTrace();
			return new ArrayList<ChannelInterface>();
		}

	}

	/**
	 * Get the members of the participant group.
	 * @throws RemoteException 
	 * @throws ServiceException 
	 * 
	 * @return List of IdentityInterface
	 */
	@SuppressWarnings("unchecked")
	public List<? extends IdentityInterface> getParticipants()
			throws ServiceException, RemoteException {
		// Exactly one identity group must carry this name; zero or several matches raise a
		// ServiceException with the group name and the count found.
		Filter filter = new Filter("Name", FilterInterface.EQUALS,
				"mdlmgrlcparticipantusage");
		filter.setType("IdentityGroup");
		RepositoryInterface repo = getFoundationRepository();
		List groups = repo.search(filter);
		if (groups.size() != 1) {
			throw new ServiceException(Message.format(ResourceBundleHandler
					.getRBString("rmmi.more.than.one.group.fmt.txt",
							resourceBundleName), new Object[] {
					"mdlmgrlcparticipantusage", Integer.valueOf(groups.size()) }));
		}
		IdentityGroupInterface role = (IdentityGroupInterface) groups.get(0);
		List<IdentityInterface> members = role.getMembers();

		return members;
	}

	/**
	 * Collects distinct algorithm names of the analytical models in first-seen order, skipping
	 * empty names and any repository objects that are not models.
	 */
	public List<String> getModelAlgorithms() throws RemoteException,
			ServiceException {
		List<String> algoList = new ArrayList<String>();
		List<MetadataInterface> models = getRepository().getAllModels();
		if (models == null || models.size() == 0) {
			return algoList;
		}
		for (MetadataInterface mi : models) {
			// need verify if it is model
			if (mi instanceof AnalyticalModelInterface) {
				AnalyticalModelInterface model = (AnalyticalModelInterface) mi;
				String algo = model.getModelAlgorithm();
				if (algo.equals("") || algoList.contains(algo))
					continue;
				algoList.add(algo);
			}
		}
		return algoList;
	}

	/**
	 * Get list of filtered user.
	 * @param participants
	 * @param type
	 * @throws RemoteException 
	 * @throws ServiceException 
	 */
	@SuppressWarnings("unchecked")
	public List<String> filterParticipantsOnType(List<String> participants,
			String type) throws ServiceException, RemoteException {
		// The type Approvers selects the approver group; any other value, null included, selects
		// the assignee group. Exactly one group must match, as in getParticipants.
		Filter filter = new Filter("Name", FilterInterface.EQUALS, "Approvers".equals(
				type) ? "mdlmgrlcapproverusage" : "mdlmgrlcassigneeusage");
		filter.setType("IdentityGroup");
		RepositoryInterface repo = getFoundationRepository();
		List groups = repo.search(filter);
		if (groups.size() != 1) {
			throw new ServiceException(Message.format(ResourceBundleHandler
					.getRBString("rmmi.more.than.one.group.fmt.txt",
							resourceBundleName), new Object[] {
					"Approvers".equals(type) ? "mdlmgrlcapproverusage"
							: "mdlmgrlcassigneeusage",
					Integer.valueOf(groups.size()) }));
		}
		List<String> rtnVal = new ArrayList<String>();
		IdentityGroupInterface role = (IdentityGroupInterface) groups.get(0);
		List<IdentityInterface> members = role.getMembers();
		// Keeps the participant names that belong to the group, in the group's member order and
		// once per member. When none match, the input list itself comes back unfiltered, so
		// participants [u1, u2] against members [u3] return [u1, u2].
		for (IdentityInterface identity : members) {
			for (String name : participants) {
				if (name.equals(identity.getName())) {
					rtnVal.add(name);
					break;
				}
			}
		}
		if (rtnVal.isEmpty()) {
			return participants;
		}
		return rtnVal;
	}

	/**
	 * Create a metadata object of the given type.
	 * 
	 * @param name
	 * @param type
	 * @return the new metadata object.
	 * @throws RemoteException
	 */
	public MetadataInterface createOMRObject(String name, String type)
			throws ServiceException, RemoteException {
		// Columns and physical tables go through smart-object creation in the foundation
		// repository; any other type is created by the repository's newMetadata. ServiceExceptions
		// are printed and rethrown.
		try {
			if ("Column".equalsIgnoreCase(type)) {
				return createColumn(name);
			} else if ("PhysicalTable".equalsIgnoreCase(type)) {
				PhysicalTableInterface pti = createPhysicalTable(name);
				PhysicalTableAttributes pta = pti.getPhysicalTableAttributes();
				// A new table that already has a table name is returned as is. Otherwise it takes
				// the requested name and is then added to the foundation repository and updated.
				if (null != pta.getSasTableName()
						&& !"".equals(pta.getSasTableName())) {
					return pti;
				}
				// set name for free table
				pta.setSasTableName(name);
				pti.setPhysicalTableAttributes(pta);

				getFoundationRepository().addEntity(pti);
				pti.update();
				return pti;
			} else {
				RepositoryInterface repos = getFoundationRepository();
				return repos.newMetadata(null, name, type);
			}
		} catch (ServiceException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Get table data and library.
	 * 
	 * @param table
	 * @return [libname, table]
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public String[] getPhysicalTableData(PhysicalTableInterface table)
			throws ServiceException, RemoteException {
		// Returns null when the table's library cannot be found. The library is refreshed before
		// its libname statement is generated. The table part is the stored table name when set,
		// else the metadata name, so libref mylib and table scores give {libname statement,
		// mylib.scores}.
		SASLibraryInterface sasLib = getSASLibraryInterface(table);
		if (sasLib == null) {
			return null;
		}
		sasLib.refresh();

		// get libname statement
		String code = sasLib.generateLibref();

		// get table full name
		String sasTableName = table.getPhysicalTableAttributes()
				.getSasTableName();
		String tableName = "";
		if (sasTableName != null && sasTableName.length() > 0) {
			tableName = sasLib.getLibref() + "." + sasTableName;
		} else {
			tableName = sasLib.getLibref() + "." + table.getName();
		}

		return new String[] { code, tableName };
	}

	/**
	 * Get output table data of a scoring task.
	 * 
	 * @param task
	 * @return [libname, table]
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public String[] getScoringTaskTableData(ScoringTaskInterface task)
			throws ServiceException, RemoteException {
		// The first element is the libname code: for production, the output library's statement
		// from generateDataMacroCode called with both macro names null, which writes no macros;
		// otherwise the folder library statement. The second element is always the task's output
		// database table name.
		String code = null;

		// production output goes to a library table, otherwise to WebDAV.
		if (task.getScoringTaskExecutionType() == ScoringTaskType.PRODUCTION) {
			String outputLibName = task.getOutputLibraryName();
			if (outputLibName == null || outputLibName.length() < 1) {
				String outputDSKey = task.getOutputDSKey();
				outputLibName = retrieveDatasourceLibname(outputDSKey);
			}

			code = generateDataMacroCode(outputLibName + "."
					+ task.getOutputDSName(), null, null);
		} else {
			code = Utility.getWebdavLibStatement(task,
					"SMMDavT", true, true);
		}
		String tableName = task.getOutputDBTableName();
		return new String[] { code, tableName };
	}

	/**
	 * Get a $PhysicalTable object.
	 * 
	 * @param dataSource
	 * @return a $PhysicalTable object
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	public MMPhysicalTableInterface getPhysicalTableInterface(String dataSource)
			throws RemoteException, ServiceException {
		// Tagged sources are built as a localPhysicalTable bean from the application context.
		// Other sources split at the last dot, so a.b.scores gives library a.b and table scores.
		// Every library with that exact name is refreshed and searched, a table matching by table
		// name or metadata name is kept, and the last match wins; no match raises an
		// InformationException.
		if (isNonmetadataDataSource(dataSource)) {
			return (MMPhysicalTableInterface) ApplicationContextProvider
					.getAppContext().getBean("localPhysicalTable",
							new Object[] { dataSource });
		}
		int lastDot = dataSource.lastIndexOf('.');
		PhysicalTableInterface table = null;
		String libname = dataSource.substring(0, lastDot);
		String tableName = dataSource.substring(lastDot + 1);
		SASLibraryInterface[] libraries = getSASLibraries();
		for (SASLibraryInterface lib : libraries) {
			if (lib.getName().equals(libname)) {
				lib.refresh();
				List tables = lib.getPhysicalTables();
				for (Object t : tables) {
					logger.debug("Is it physical table? "
							+ (t instanceof PhysicalTable));
					logger.debug("Its class is " + t.getClass().toString());
					if (t instanceof PhysicalTableInterface) {
						PhysicalTableInterface pi = (PhysicalTableInterface) t;

						if (pi.getTableName().equals(tableName)
								|| pi.getName().equals(tableName)) {
							table = pi;
						}
					}
				}
			}
		}
		if (table == null) {
			throw new InformationException(
					Message
							.format(RB.getResources(),
									"rmmi.physicaltable.notfound.fmt.txt",
									dataSource));
		}

		return new MMPhysicalTable(table);
	}

	/**
	 * Create a resultset data model for specific dataset using specified code
	 * 
	 * @param rowcount
	 *            -- how many rows to be fetched. 0 or less means 500.
	 * @param dataSource
	 *            -- sas dataset name
	 * @param sqlStr
	 *            -- specify the SQL code, in most cases, it will be
	 *            "select * from dbo.abc"
	 */
	public SgDataModel createResultsSetDataBySql(int rowcount,
			String dataSource, String sqlStr) {
		// Works in a fresh workspace on the configured logical server. It submits the libname
		// statement for the data source, runs the query through the workspace overload, and
		// destroys both services in finally. A row count of 0 or less becomes 500, and any
		// failure, cleanup included, surfaces as a RuntimeException.
		MMDataModel model = null;
		WorkspaceServiceInterface workspace = null;
		LanguageServiceInterface languageService = null;
		int rows;
		if (rowcount <= 0) {
			rows = 500;
		} else {
			rows = rowcount;
		}
		try {
			String libStatement = getLibrefStatement(dataSource);
			// get a workspace

			workspace = (WorkspaceServiceInterface) workSpaceFactoryService
					.newWorkspaceByLogicalName(getConfiguration()
							.getLogicalWorkspaceServerName());
			languageService = workspace.getLanguageService(null);
			SubmitType code = new SubmitType();
			code.setSourceLine(libStatement);
			languageService.submit(code);
			model = createResultsSetDataBySql(rows, sqlStr, workspace);

		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (languageService != null) {
					languageService.destroy();
				}
				if (workspace != null) {
					workspace.destroy();
				}
			} catch (Exception e1) {
				throw new RuntimeException(e1);
			}
		}
		return model;
	}

	/**
	 * Reuses the workspace of an earlier execution instead of creating one, and does not destroy
	 * it, so that workspace stays the responsibility of whoever holds the results. The 500-row
	 * default applies here too.
	 */
	public SgDataModel createResultsSetDataBySql(int rowcount,
			String sqlStr, ExecutionResults results) {
		int rows;
		MMDataModel model = null;
		if (rowcount <= 0) {
			rows = 500;
		} else {
			rows = rowcount;
		}
		WorkspaceServiceInterface workspace = null;
		try {
			workspace = results.getWorkspaceService();

			model = createResultsSetDataBySql(rows, sqlStr, workspace);

		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		return model;
	}

	/*
	 * Create a resultset data model for specific dataset used used workspace
	 * service.
	 */
	public MMDataModel createResultsSetDataBySql(int rowcount,
			String sqlStr, WorkspaceServiceInterface workspaceService) {
		// Opens a scrollable, read-only statement on a JDBC connection built from the workspace's
		// data service. It then passes the row count and the cursor's current row, 0 before the
		// first fetch, to fillDataModel. Result set and statement are closed in finally, and the
		// workspace is left open.
		MMDataModel dataModel = null;
		Statement statement = null;
		ResultSet rs = null;
		try {
			DataServiceInterface dataService = executor
					.createDataService(workspaceService);
			DataConnectionServiceInterface dataConnection = executor
					.createDataServiceConnection(dataService);
			Connection conn = new WSConnectionImpl(dataConnection);
			statement = conn
					.createStatement(
							ResultSet.TYPE_SCROLL_INSENSITIVE,
							ResultSet.CONCUR_READ_ONLY);
			rs = statement.executeQuery(sqlStr);
			// The row count doubles as the fetch size; a caller passing 0, as readTableInLibrary
			// does, leaves the size to the driver.
			rs.setFetchSize(rowcount);
			dataModel = new MMDataModel();
			MMDataSetReader.fillDataModel(rs, dataModel, rowcount, rs.getRow(),
					0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (statement != null)
					statement.close();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return dataModel;
	}

	/**
	 * Get the file information from workdirectory by workspace
	 * 
	 * @param code
	 *            -- The libanme code
	 */
	public ExecutionResultsImpl getAvailableLibaryInfoByCode(String code) {
		// Submits the given code in a new workspace, sending null as an empty line, then lists
		// every libref and its data sets. A libref whose listing fails is printed and left out.
		// The map, sorted by libref, replaces the static libraryTableInfo.
		Map<String, List<String>> libraryTableInfo = new TreeMap<String, List<String>>();
		boolean workspaceHasError = false;
		WorkspaceServiceInterface workspaceService = null;
		LanguageServiceInterface languageService = null;
		String sasLog = null;
		boolean sasHasError = true;
		String sasOut = null;
		try {
			workspaceService = (WorkspaceServiceInterface) workSpaceFactoryService
					.newWorkspaceByLogicalName(getConfiguration()
							.getLogicalWorkspaceServerName());
			DataServiceInterface dataService = executor
					.createDataService(workspaceService);

			languageService = workspaceService
					.getLanguageService(null);
			SubmitType submitType = new SubmitType();
			submitType.setSourceLine(code == null ? "" : code);
			languageService.submit(submitType);

			List<String> librefs = dataService.listLibrefs();
			// each libref contains a number of datasets.
			UseLibref useLibref = new UseLibref();
			for (String libref : librefs) {
				try {
					useLibref.setLibrefName(libref);
					LibrefServiceInterface librefService = dataService
							.useLibref(useLibref);
					DatasetList datasets = librefService.listDatasets();
					List<String> datasetNames = datasets.getDatasetName();
					libraryTableInfo.put(libref, datasetNames);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setLibraryTableInfo(libraryTableInfo);
			// Requesting Integer.MAX_VALUE lines flushes the whole log and then the whole listing;
			// the log alone decides the error flag returned.
			FlushLinesInputType flushLinesRequest = new FlushLinesInputType();
			flushLinesRequest.setNumLinesRequested(BigInteger
					.valueOf(Integer.MAX_VALUE));
			LinesResponseType linesResponse = null;

			linesResponse = languageService.flushLogLines(flushLinesRequest);
			LogList log = new LogList(linesResponse);
			sasLog = log.getLogText();
			sasHasError = log.containsErrors();

			linesResponse = languageService.flushListLines(flushLinesRequest);
			LogList list = new LogList(linesResponse);
			sasOut = list.getLogText();

			// On success the workspace and language service pass to the results object still open,
			// so the holder of the results must release them; only the failure path destroys them
			// here.
			return new ExecutionResultsImpl(workspaceService, languageService,
					null, null, sasLog, sasOut, sasHasError, workspaceHasError);

		} catch (Exception e) {
			workspaceHasError = true;
			if (languageService != null)
				languageService.destroy();
			if (workspaceService != null)
				workspaceService.destroy();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Create a data model for each table of the library whose name starts
	 * with the given prefix.
	 * 
	 * @param libnameCode
	 * @param libref
	 * @param tablePrefix
	 * @return map of table name to data model
	 */
	public Map<String, MMDataModel> getDataModelsFromDynamicLib(
			String libnameCode, String libref, String tablePrefix) {
		// Returns an empty map at once for null or empty libname code. Otherwise it submits that
		// code in a new workspace and lists the data sets of the given libref. Each data set whose
		// name starts with the prefix, compared case-insensitively, is read into its own data
		// model keyed by data set name; an empty prefix reads them all.
		Map<String, MMDataModel> models = new HashMap<String, MMDataModel>();
		if (libnameCode == null || libnameCode.equals("")) {
			return models;
		}

		WorkspaceServiceInterface workspaceService = null;
		LanguageServiceInterface languageService = null;
		Statement statement = null;

		try {
			workspaceService = (WorkspaceServiceInterface) workSpaceFactoryService
					.newWorkspaceByLogicalName(getConfiguration()
							.getLogicalWorkspaceServerName());
			DataServiceInterface dataService = executor
					.createDataService(workspaceService);
			// execute the result
			languageService = workspaceService
					.getLanguageService(null);
			SubmitType submitType = new SubmitType();
			submitType.setSourceLine(libnameCode);
			languageService.submit(submitType);

			UseLibref useLibref = new UseLibref();
			useLibref.setLibrefName(libref);
			LibrefServiceInterface librefService = dataService
					.useLibref(useLibref);
			DatasetList datasets = librefService.listDatasets();

			DataConnectionServiceInterface dataConnection = executor
					.createDataServiceConnection(dataService);
			Connection conn = new WSConnectionImpl(dataConnection);
			statement = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			for (String table : datasets.getDatasetName()) {
				if (table.toLowerCase().startsWith(tablePrefix.toLowerCase())) {
					ResultSet rs = statement.executeQuery("select * from "
							+ libref + "." + table);
					rs.setFetchSize(0);
					MMDataModel dataModel = new MMDataModel();
					// Each table is read with a count of 1 and fetch size 0 on the shared
					// statement; running the next query on that statement closes the previous
					// result set.
					MMDataSetReader.fillDataModel(rs, dataModel, 1, rs.getRow(), 0);
					models.put(table, dataModel);
				}
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// Closing the statement closes its result set.
				if (statement != null)
					statement.close();
				if (languageService != null)
					languageService.destroy();
				if (workspaceService != null)
					workspaceService.destroy();
			} catch (Exception e1) {
				throw new RuntimeException(e1);
			}
		}
		return models;
	}

	/**
	 * Returns what the last getAvailableLibaryInfoByCode call stored, on any instance, or null
	 * before the first call.
	 */
	public static Map<String, List<String>> getLibraryTableInfo() {
		return libraryTableInfo;
	}

	public static void setLibraryTableInfo(
			Map<String, List<String>> libraryTableInfo) {
		RemoteModelManagementImpl.libraryTableInfo = libraryTableInfo;
	}

	/**
	 * Assigns the folder library of the content's first parent under the SMMData libref and strips
	 * the last extension from the content name, so scores.dat gives SMMData.scores; a name without
	 * a dot fails at substring.
	 */
	public String[] openSasDataset(ContentInterface table)
			throws ServiceException, RemoteException {
		// Get code of webdav library, and dataset name like
		// SMMData.abc
		String libStmt = Utility.getWebdavLibStatement((FolderInterface) table
				.getParents().get(0), SMM_DATALIB, true, true);
		String tableFullName = table.getName();
		String tableName = SMM_DATALIB + "."
				+ tableFullName.substring(0, tableFullName.lastIndexOf('.'));
		return new String[] { libStmt, tableName };
	}

	/************************* Methods for Teradata **********************************/

	/**
	 * Get database schema names.
	 * 
	 * @throws ServiceException
	 * 
	 */
	public List<String> getDatabaseSchemaNames(String user, String password,
			String databaseName, String server, String dbType)
			throws ClassNotFoundException, ServiceException {
		// Opens a checker with the given credentials, returns its schema names and closes it in
		// finally; a missing driver class becomes a ServiceException carrying a
		// JDBCDriverException.
		CheckDatabaseInfo dbInfo = null;
		try {
			dbInfo = new CheckDatabaseInfo(user, password, databaseName,
					server, dbType);
			return dbInfo.getSchemaNames();
		} catch (ClassNotFoundException ex) {
			throw new ServiceException(new JDBCDriverException(dbType), ex
					.getMessage());
		} catch (java.sql.SQLException e) {
			String sqlState = e.getSQLState();
			ResourceBundleHandler.getRBString(
					"publish_udf_unknownhost.txt", resourceBundleName);
			// For this one database type the SQL state picks the cause: 08001 gives
			// UnknownHostException, 3D000 UnknownDatabaseExcpetion, 28000 UserCredentialException,
			// and any other state keeps the original cause. Every other type always keeps the
			// original cause and message.
			if (dbType.equalsIgnoreCase("Greenplum")) {
				ServiceException se = null;
				if ("08001".equals(sqlState)) {
					se = new ServiceException(new UnknownHostException(), e
							.getMessage());
				} else if ("3D000".equals(sqlState)) {
					se = new ServiceException(new UnknownDatabaseExcpetion(), e
							.getMessage());
				} else if ("28000".equals(sqlState)) {
					se = new ServiceException(new UserCredentialException(), e
							.getMessage());
				} else {
					se = new ServiceException(e.getCause(), e.getMessage());
				}
				throw se;
			} else {
				throw new ServiceException(e.getCause(), e.getMessage());
			}
		} catch (Throwable t) {
			logger.error("getDBPrefixCounter() failed", t);
			throw new RuntimeException(t);
		} finally {
			if (dbInfo != null)
				dbInfo.close();
		}
	}

	/**
	 * Validate EP function names.
	 */
	public int validateEPName(String modelNameForEP, String user,
			String password, String databaseName, String server, String dbType)
			throws ServiceException, RemoteException {
		// Only building the validator can produce the connection codes: an SQLException gives 3,
		// any other exception -1. After that the single duplicate check gives 0 or 2, and 1 is
		// never returned here.
		ValidateUDFName validator = null;
		try {
			validator = new ValidateUDFName(user, password, databaseName, server,
					dbType);
		} catch (SQLException e) {
			if (validator != null) {
				validator.close();
			}
			return ValidateTeradataConnectionError;
		} catch (Exception e) {
			if (validator != null) {
				validator.close();
			}
			return ValidateFunctionNameError;
		}

		int validateReturnCode = ValidateFunctionNameError;

		boolean dup = validator.doValidationEP(modelNameForEP);
		if (!dup) {
			validateReturnCode = ValidateFunctionName;
		} else {
			validateReturnCode = DuplicateTeradataFunctionName;
		}
		validator.close();
		return validateReturnCode;
	}

	/**
	 * Returns an empty map when every name is free. A connection failure, at open or during the
	 * check, puts a message under ValidateConnectionError; duplicates put the validator's message
	 * under ValidateFunctionNameDuplicateError.
	 */
	public Map<String, String> validateEPModelNames(List<String> modelNames,
			String databaseServerAddress, String databaseName,
			String databaseUserId, String password, String databaseType)
			throws ServiceException, RemoteException {

		Map<String, String> map = new HashMap<String, String>();
		ValidateUDFName validator = null;
		try {
			validator = new ValidateUDFName(databaseUserId, password, databaseName,
					databaseServerAddress, databaseType);
		} catch (SQLException e) {
			map.put("ValidateConnectionError", RB
					.getStringResource("publish.model.to.database.validate.error"));
			return map;
		} catch (Exception e) {
			if (validator != null) {
				validator.close();
			}
			map.put("ValidateConnectionError", RB
					.getStringResource("publish.model.to.database.validate.error"));
			return map;
		}

		String message = null;

		StringBuffer buffer = new StringBuffer();
		// Names are quoted and comma-joined with single quotes doubled, and the trailing comma is
		// dropped, so a and o'b give 'a','o''b'. An empty list sends no query.
		for (String modelName : modelNames) {
			buffer.append("'");
			buffer.append(escapeSqlLiteral(modelName));
			buffer.append("',");
		}
		try {
			if (buffer.length() > 0) {
				message = validator.doValidationMultiModel4EP(buffer.substring(0,
						buffer.length() - 1));
				if (message != null && !message.equalsIgnoreCase("")) {
					map.put("ValidateFunctionNameDuplicateError", message);
				}
			}
		} catch (SQLException e) {
			map.put("ValidateConnectionError", RB
					.getStringResource("publish.model.to.database.validate.error"));
		}
		validator.close();
		return map;
	}

	/**
	 * Validate function name.
	 */
	public int validateUDFName(String projectUUID, String modelUUID,
			boolean isProjectLevel, String udfName, String prefix,
			String user, String password, String databaseName, String server,
			String dbType) throws ServiceException, RemoteException {
		// Looks up the project and model names by UUID first, so an unknown UUID fails before any
		// database work. The database check uses prefix plus udfName, for example 12_ and score
		// give 12_score. The model-management check runs only when metadata is used for
		// publishing, and a clash there returns 1 without querying the database.
		int validateReturnCode = ValidateFunctionNameError;
		ProjectInterface project = (ProjectInterface) getOBjectByUUID(projectUUID);
		String projectName = project.getName();

		AnalyticalModelInterface model = (AnalyticalModelInterface) getOBjectByUUID(modelUUID);
		String modelName = model.getName();

		String constructedFuncName = prefix + udfName;

		ValidateUDFName validator = null;
		try {
			validator = new ValidateUDFName(user, password, databaseName, server,
					dbType);
		} catch (SQLException e) {
			if (validator != null) {
				validator.close();
			}
			return ValidateTeradataConnectionError;
		} catch (Exception e) {
			if (validator != null) {
				validator.close();
			}
			return ValidateFunctionNameError;
		}
		boolean modelManagementDup = false;
		if (isMetadatUsedWhenPublishScoring()) {
			modelManagementDup = validator.doModelManagementUniqueness(udfName,
					projectName, modelName, dbType);
		} else {
			modelManagementDup = false;
		}
		if (!modelManagementDup) {
			boolean dup = validator.doValidation(constructedFuncName, dbType, user);
			if (!dup) {
				validateReturnCode = ValidateFunctionName;
			} else {
				validateReturnCode = DuplicateTeradataFunctionName;
			}
		} else {
			validateReturnCode = DuplicateModelManagementName;
		}

		validator.close();
		return validateReturnCode;
	}

	/**
	 * Validate UDF model names.
	 */
	public Map<String, String> validateUDFModelNames(String projectUUID,
			List<String> modelUUIDList, List<String> prefixList,
			List<String> functionNames, String databaseServerAddress,
			String databaseName, String databaseUserId, String password,
			String databaseType) throws ServiceException, RemoteException,
			ClassNotFoundException {
		// Builds the validator first. A missing driver class becomes a ServiceException with a
		// JDBCDriverException. Any other failure becomes one whose cause is a fresh
		// UnknownHostException when the underlying cause is one, and that underlying cause
		// otherwise.
		Map<String, String> map = new HashMap<String, String>();

		ValidateUDFName validator = null;
		try {
			validator = new ValidateUDFName(databaseUserId, password, databaseName,
					databaseServerAddress, databaseType);
		} catch (ClassNotFoundException ce) {
			throw new ServiceException(new JDBCDriverException(), ce
					.getMessage());
		} catch (Throwable t) {
			if (validator != null) {
				validator.close();
			}
			if (t.getCause() instanceof UnknownHostException) {
				throw new ServiceException(new UnknownHostException(), t
						.getMessage());
			} else {
				throw new ServiceException(t.getCause(), t.getMessage());
			}
		}

		// The loop runs to the size of modelUUIDList and reads the prefix and function name at
		// each index, so both other lists must be at least that long; each prefix plus name is
		// quoted and joined as in validateEPModelNames.
		int size = modelUUIDList.size();

		String prefix = null;
		String functionName = null;
		StringBuffer prefixModelNamesBuffer = new StringBuffer();
		String message = null;
		for (int i = 0; i < size; i++) {
			prefix = prefixList.get(i);
			functionName = functionNames.get(i);
			String constructedFuncName = prefix + functionName;

			prefixModelNamesBuffer.append("'");
			prefixModelNamesBuffer.append(escapeSqlLiteral(constructedFuncName));
			prefixModelNamesBuffer.append("',");
		}
		try {

			if (prefixModelNamesBuffer.length() > 0) {
				message = validator
						.doMultiModelValidation4UDF(prefixModelNamesBuffer
								.substring(0, prefixModelNamesBuffer.length()
										- 1), databaseType, databaseUserId);
				if (message != null && !message.equalsIgnoreCase("")) {
					map.put("ValidateFunctionNameDuplicateError", message);
				}
			}

		} catch (SQLException e) {
			map.put("ValidateConnectionError", RB
					.getStringResource("publish.model.to.database.validate.error"));
		}

		validator.close();

		return map;
	}

	/**
	 * Get database prefix counter.
	 * 
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public String getDBPrefixCounter(String user, String password,
			String databaseName, String server, String dbType)
			throws ServiceException, RemoteException {
		// When metadata is used for publishing, the counter is read from the database. Connection
		// failures map by SQL state: 08S01 to the unknown-host message, 08001 to the unknown-port
		// message, others to the raw message. The counter object is closed in finally. Otherwise a
		// random number is drawn.
		String prefixCounter = null;
		if (isMetadatUsedWhenPublishScoring()) {
			GetCounter getCounter = null;
			try {
				getCounter = new GetCounter(user, password, databaseName,
						server, dbType);
				prefixCounter = getCounter.run(dbType);
			} catch (SQLException e) {
				String sqlState = e.getSQLState();
				String msg = ResourceBundleHandler.getRBString(
						"publish_udf_unknownhost.txt", resourceBundleName);
				if ("08S01".equals(sqlState)) {
					throw new ServiceException(msg);
				} else if ("08001".equals(sqlState)) {
					msg = ResourceBundleHandler.getRBString(
							"publish_udf_unknownport.txt", resourceBundleName);
					throw new ServiceException(msg);
				} else {
					throw new ServiceException(e.getMessage());
				}
			} catch (Throwable t) {
				logger.error("getDBPrefixCounter() failed", t);
				throw new RuntimeException(t);
			} finally {
				if (getCounter != null)
					getCounter.close();
			}
		} else {
			// nextInt(1000) yields 0 to 999 and the loop rejects 0, so the counter is 1 to 999 as
			// text, seeded from the current time.
			Random random = new Random(System.currentTimeMillis());
			int tmpCount = 0;
			while (tmpCount == 0) {
				tmpCount = random.nextInt(1000);
			}
			prefixCounter = Integer.toString(tmpCount);
		}
		return prefixCounter;
	}

	/**
	 * Opens the counter connection even when metadata is not used, with the same SQL state mapping
	 * as getDBPrefixCounter. It then produces numbers values, each read from the database or drawn
	 * at random from 1 to 999, and a zero or negative count gives an empty list. A failure inside
	 * the loop closes the connection before rethrowing.
	 */
	public List<String> getDatabasePrefixCounterList(
			String databaseServerAddress, String databaseName,
			String databaseUserId, String password, String databaseType,
			int numbers) throws ServiceException, RemoteException {
		List<String> list = new ArrayList<String>();
		String prefixCounter = null;
		GetCounter getCounter = null;

		try {
			getCounter = new GetCounter(databaseUserId, password, databaseName,
					databaseServerAddress, databaseType);
		} catch (SQLException e) {
			String sqlState = e.getSQLState();
			String msg = ResourceBundleHandler.getRBString(
					"publish_udf_unknownhost.txt", resourceBundleName);
			if ("08S01".equals(sqlState)) {
				throw new ServiceException(msg);
			} else if ("08001".equals(sqlState)) {
				msg = ResourceBundleHandler.getRBString(
						"publish_udf_unknownport.txt", resourceBundleName);
				throw new ServiceException(msg);
			} else {
				throw new ServiceException(e.getMessage());
			}
		} catch (Throwable t) {
			logger.error("getDBPrefixCounter() failed", t);
			throw new RuntimeException(t);
		}
		boolean isMetadataUsed = isMetadatUsedWhenPublishScoring();
		Random random = new Random(System.currentTimeMillis());
		for (int i = 0; i < numbers; i++) {
			if (isMetadataUsed) {
				try {
					prefixCounter = getCounter.run(databaseType);
				} catch (SQLException e) {
					getCounter.close();
					String sqlState = e.getSQLState();
					String msg = ResourceBundleHandler.getRBString(
							"publish_udf_unknownhost.txt", resourceBundleName);
					if ("08S01".equals(sqlState)) {
						throw new ServiceException(msg);
					} else if ("08001".equals(sqlState)) {
						msg = ResourceBundleHandler.getRBString(
								"publish_udf_unknownport.txt",
								resourceBundleName);
						throw new ServiceException(msg);
					} else {
						throw new ServiceException(e.getMessage());
					}
				} catch (Throwable t) {
					getCounter.close();
					logger.error("getDBPrefixCounter() failed", t);
					throw new RuntimeException(t);
				}
			} else {
				int tmpCount = 0;
				while (tmpCount == 0) {
					tmpCount = random.nextInt(1000);
				}
				prefixCounter = Integer.toString(tmpCount);
			}
			list.add(prefixCounter);
		}
		getCounter.close();
		return list;
	}

	/**
	 * Get the $EMServers object.
	 * 
	 * @return the authentication server of the local user.
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public ServerInterface[] getEMServerDefs() throws ServiceException,
			RemoteException {
		// Returns a one-element array holding the local user's authentication server;
		// getPublishServerDefs below does the same.
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		ServerInterface authServer = (ServerInterface) userContext
				.getAuthServer();

		return new ServerInterface[] { authServer };

	}

	/**
	 * Same server as getEMServerDefs, reduced to its host name.
	 */
	public String[] getEMServerDefs1() throws ServiceException, RemoteException {
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		ServerInterface authServer = (ServerInterface) userContext
				.getAuthServer();
		return new String[] { authServer.getHost() };

	}

	/**
	 * Get the user's home folder
	 */
	public FolderInterface getHomeFolder() throws ServiceException,
			RemoteException {
		// The template is set on the search filter used to load the user's My Folder from the
		// authentication server that getEMServerDefs returns.
		String LOAD_ROOT_FOLDER_TEMPLATE = "<Templates>\n  <Transformation>\n    <Keywords/>\n    <ResponsibleParties/>\n  </Transformation>\n  <ClassifierMap>\n    <Keywords/>\n    <ResponsibleParties/>\n  </ClassifierMap>\n  <ResponsibleParty>\n    <Persons/>\n  </ResponsibleParty>\n</Templates>";
		Filter filter = new Filter();
		filter.setOMRTemplate(LOAD_ROOT_FOLDER_TEMPLATE);
		ServerInterface server = getEMServerDefs()[0];
		return (FolderInterface) server.getHomeFolder(null,
				UserFolderType.MYFOLDER, filter);
	}

	/**
	 * Get $PublishServer objects.
	 */
	public ServerInterface[] getPublishServerDefs() throws ServiceException,
			RemoteException {
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		return new ServerInterface[] { (ServerInterface) userContext
				.getAuthServer() };
	}

	/**
	 * True only when the path resolves to a folder holding an item of the mining-results type with
	 * this name; a path to anything else, or to nothing, gives false.
	 */
	public boolean miningResultExist(String name, String sbip)
			throws ServiceException, RemoteException {
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		InformationServiceInterface info = getLocalInfoService();
		PathUrl pathUrl = new PathUrl(sbip);
		MetadataInterface parentFolder = info
				.getObjectByPath(userContext, pathUrl);
		MetadataInterface miningResult = null;
		if (parentFolder != null && parentFolder instanceof FolderInterface) {
			FolderInterface parent = (FolderInterface) parentFolder;
			miningResult = (MetadataInterface) parent.getItemByType(name,
					Constants.MININGRESULTS);
		}
		return miningResult != null;
	}

	/**
	 * Copies model and project properties into an ExportedProject that holds one ExportedModel.
	 * Null model and version fields become empty strings. The train table comes from the project's
	 * TrainDS property and the score table from its DbmsTable user property.
	 */
	public ExportedProject getCurrentProjectModelInfo(ProjectInterface project,
			AnalyticalModelInterface model, String udf_protected,
			String validated) throws IllegalStateException, ServiceException,
			RemoteException {

		ExportedProject currentProject = null;
		ExportedModel currentModel = null;
		String modelID = "";
		String versionName = "";
		String modelName = "";
		String model_Champ_chal = "";
		String revision = "";
		String scoreTable = "";
		String projectEnabled = "";
		String ratio = "";
		String miningFunction = "";
		String miningAlgorithm = "";
		String traintable = "";

		Map<String, String> outputVariables = new HashMap<String, String>();
		Map<String, Object> projectProperties = project
				.getProperties();
		Map<String, String> userProperties = project.getUserProperties();

		VersionInterface version = model.findParentVersion();
		versionName = version.getName();
		if (versionName == null)
			versionName = "";
		traintable = (String) projectProperties.get("TrainDS");
		if (traintable == null)
			traintable = "";

		scoreTable = userProperties.get("DbmsTable");
		if (scoreTable == null)
			scoreTable = "";

		// ratio starts empty, so iRatio keeps its value of 100 here.
		int iRatio = 100;
		if (ratio != null && ratio.length() > 0) {
			iRatio = Integer.getInteger(ratio).intValue();
		}

		Variable[] vars = project.getProjectOutputVars();
		for (Variable var : vars) {
			outputVariables.put(var.getName(), var.getType());
		}

		modelID = model.getGUID();
		if (modelID == null)
			modelID = "";

		modelName = model.getName();
		if (modelName == null)
			modelName = "";

		// Champion models are flagged M and all others L.
		model_Champ_chal = model.isChampion() ? "M" : "L";

		// The revision is the last previous-version name of the score code, and stays empty when
		// the model has no score code.
		MetadataInterface scoreCode = model.getScoreCode();
		if (scoreCode != null) {
			List<String> versionNames = scoreCode.getPreviousVersionNames();
			revision = versionNames.get(versionNames.size() - 1);
		}

		miningFunction = model.getModelFunction();
		if (miningFunction == null)
			miningFunction = "";

		miningAlgorithm = model.getModelAlgorithm();
		if (miningAlgorithm == null)
			miningAlgorithm = "";

		currentModel = new ExportedModel(modelID, modelName, revision,
				versionName, model_Champ_chal, miningFunction,
				miningAlgorithm, traintable, udf_protected, validated);
		currentProject = new ExportedProject(project.getName(), project.getDescription(),
				project.getGUID(), scoreTable, projectEnabled, iRatio);
		// Revision 1 and the enabled flag T are set after construction, replacing the empty
		// projectEnabled passed in.
		currentProject.setRev(1L);
		currentProject.setPrjEnabled("T");
		currentProject.setExportedModel(currentModel);
		currentProject.setOutputVariables(outputVariables);
		return currentProject;

	}

	/**
	 * Walks every group the user is in, directly or through nested groups, and returns the
	 * strongest role found. The admin group returns at once, and the advanced group beats the
	 * basic one in either order, so basic then advanced gives the advanced name. No match gives an
	 * empty string.
	 */
	@SuppressWarnings("unchecked")
	public String getMMUserRole() throws ServiceException, RemoteException {
		String rtnVal = "";
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		PersonInterface person = (PersonInterface) userContext.getPerson();
		List<IdentityGroupInterface> groups = getAllGroups(person);
		Iterator<IdentityGroupInterface> iter = groups.iterator();
		while (iter.hasNext()) {
			IdentityGroupInterface group = iter.next();
			String groupName = group.getName();
			if ("mdlmgradminusers".equals(groupName)) {
				// we return the most powerful group.
				return "mdlmgradminusers";
			} else if ("mdlmgradvusers".equals(groupName)) {
				rtnVal = "mdlmgradvusers";
			} else if ("mdlmgrusers".equals(groupName)
					&& !rtnVal.equals("mdlmgradvusers")) {
				rtnVal = "mdlmgrusers";
			} else {
				continue;
			}
		}
		return rtnVal;
	}

	/**
	 * Returns the names of the application actions granted to the local user for the given
	 * applications, in the map's key order.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getMMUserCapabilities(String... applicationNames)
			throws ServiceException, RemoteException {
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		Map<String, ApplicationAuthorization> capabilities = userContext
				.getGrantedApplicationActions(applicationNames);
		return new ArrayList<String>(capabilities.keySet());
	}

	/**
	 * Runs the license-check program from the template code directory once per instance and caches
	 * the outcome, even when the file is empty. Each trimmed log line of the form NAME_DBSP=1, for
	 * one of the listed names, adds the text before its first underscore, and the HPDA line only
	 * sets the flag read by isHPDAInstalled. The cached list is sorted and returned itself on
	 * every call, not a copy.
	 */
	public List<String> getInDatabaseSupport() throws ServiceException,
			RemoteException {
		if (!databaseschecked) {
      String strSASCode = loadFileFromAP("checkLicenseForInDatabase.sas");
			if (strSASCode != null && strSASCode.length() != 0) {
				ExecutionStatus status = executeAndClose(strSASCode);
				String saslog = status.getSasLog();
				// Splitting on carriage return or line feed turns a CRLF pair into an extra empty
				// entry, which matches none of the tests below.
				String[] splitStr = saslog.split("\r|\n|\r\n");
				String temp = "";
				for (String line : splitStr) {
					temp = line.trim();
					if(temp.equals("HPDA_DBSP=1"))
						HPDAIsInstalled = true;
					
					if (temp.equals("Teradata_DBSP=1")
							|| temp.equals("Netezza_DBSP=1")
							|| temp.equals("DB2_DBSP=1")
							|| temp.equals("Greenplum_DBSP=1")
							|| temp.equals("Hadoop_DBSP=1")
							|| temp.equals("SAPHana_DBSP=1")
							|| temp.equals("Oracle_DBSP=1")) {
						int index = line.indexOf('_');
						temp = line.substring(0, index);
						databases.add(temp);
					}
				}
			}
			databaseschecked = true;
		}
		Collections.sort(databases, getComparator());
		return databases;
	}

	/**
	 * Natural String order, so the database names sort case-sensitively, with capitals before
	 * lower case.
	 */
	private Comparator<String> getComparator() throws RemoteException {
		Comparator<String> comparator = new Comparator<String>() {

			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}

		};
		return comparator;
	}

	// methods -------------------------
	public MMLibraryInterface getSASLibraryInterface(String dataSource)
			throws RemoteException, ServiceException {
		// Tagged sources become a LocalFileLibrary built from the text before :sas-library, so
		// work.scores:sas-library gives work.scores. Others take the text before the last dot as
		// the library name and return the first metadata library with exactly that name. A missing
		// library raises a ServiceException, so the result is never null.
		if (isNonmetadataDataSource(dataSource)) {
			// remove ":sas-library"
			return new LocalFileLibrary(dataSource.substring(0, dataSource
			    .indexOf(":sas-library")));
		}
		int lastDot = dataSource.lastIndexOf('.');
		String libname = dataSource.substring(0, lastDot);
		SASLibraryInterface[] libraries = getSASLibraries();
		for (SASLibraryInterface lib : libraries) {
			if (lib.getName().equals(libname)) {
				return new MMLibrary(lib);
			}
		}
		throw new ServiceException(Message.format(RB.getResources(),
				"rmmi.library.notfound.fmt.txt", libname));
	}

	/**
	 * Any failure to find the library, checked or not, is rethrown as a RuntimeException. The
	 * library is refreshed before the libref is read, and getLibrefStatement below does the same
	 * for the libname statement.
	 */
	public String getLibref(String dataSource) {
		MMLibraryInterface sasLib;
		try {
			sasLib = getSASLibraryInterface(dataSource);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
		if (sasLib == null) {
			return null;
		}

		sasLib.refresh();

		return sasLib.getLibref();
	}

	public String getLibrefStatement(String dataSource) {
		MMLibraryInterface sasLib;
		try {
			sasLib = getSASLibraryInterface(dataSource);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
		if (sasLib == null) {
			return null;
		}

		sasLib.refresh();

		// get libname statement
		return sasLib.generateLibref();
	}

	/**
	 * Finds a metadata table's library through its package. A library package is returned directly
	 * as the table's schema. A database schema yields the first library among the packages that
	 * use it, wrapped by the information Factory and bound to the table's repository. Any other
	 * package, or a schema used by no library, gives null, and metadata errors become a
	 * ServiceException.
	 */
	public SASLibraryInterface getSASLibraryInterface(PhysicalTableInterface table)
			throws RemoteException, ServiceException {
		SASLibraryInterface sasLib = null;

		RepositoryInterface repository = table.getRepository();

		try {
			PhysicalTable pt = (PhysicalTable) table.getRepositoryEntity();
			RelationalSchema rSchema = pt.getTablePackage();
			if (rSchema instanceof SASLibrary) {
				sasLib = (SASLibraryInterface) table.getSchema();
			} else if (rSchema instanceof DatabaseSchema) {
				DatabaseSchema dsSchema = (DatabaseSchema) rSchema;
				AssociationList list = dsSchema.getUsedByPackages();
				Iterator<?> iterator = list.iterator();
				while (iterator.hasNext()) {
					Object obj = iterator.next();
					if (obj instanceof SASLibrary) {
						Factory factory = Factory.getInstance();
						SASLibraryInterface sLib = (SASLibraryInterface) factory
								.processWithRepository(obj, null);
						sLib.setRepository(repository);
						sasLib = sLib;
						break;
					}
				}
			}
		} catch (MdException e) {
			throw new ServiceException(e.getLocalizedMessage());
		}

		return sasLib;
	}

	/**
	 * Get all identity groups include group the user belongs to and its
	 * subgroups.
	 * 
	 * @return List
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	public List<IdentityGroupInterface> getAllGroups()
			throws ServiceException, RemoteException {
		// Resolves the local user as a person and collects its groups, nested ones included,
		// through the recursive overload.
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		PersonInterface person = (PersonInterface) userContext.getPerson();
		return getAllGroups(person);
	}

	/**
	 * Get build information.
	 * 
	 * @return BuildInfoDTO
	 */
	public BuildInfoDTO getBuildInfo() {
		// Returns null instead of failing when build information cannot be read.
		try {
			BuildInfo buildInfo = new BuildInfo();
			return BuildInfoDTO.getBuildDTOfromBuildInfo(buildInfo);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Send Code to SAS side for execution.
	 * 
	 * @param code
	 * @return ExecutionStatus
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public ExecutionStatus executeAndClose(String code)
			throws ServiceException, RemoteException {

		// Runs the code and keeps only the log and the error flag; execute gets false here, where
		// the scoring and report paths pass true.
		ExecutionResults results = getExecutor().execute(code, false);
		String log = results.getSASLog();
		boolean hasError = results.hasSASError();
		return new ExecutionStatus(log, hasError);
	}

	/**
	 * Get Object by ID.
	 * 
	 * @param repo
	 * @param id
	 * @return MetadataInterface
	 */
	public MetadataInterface getObjectByID(RepositoryInterface repo, String id) {
		// Returns the first object whose Id matches in the given repository, or null both when
		// there is none and when the search throws.
		try {
			Filter filter = new Filter("Id", FilterInterface.EQUALS, id);
			List list = repo.search(filter);
			if (list.size() <= 0) {
				return null;
			}
			return (MetadataInterface) list.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Get the servlet IOMI.
	 * 
	 * @param userContext
	 * @return IOMI
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public IOMI getIOMI(UserContextInterface userContext)
			throws ServiceException, RemoteException {
		// Reaches the handle through the authentication server of the given user context, which
		// must be an OMIServer for the cast to succeed.
		OMIServer omiServer = (OMIServer) userContext.getAuthServer();
		return (IOMI) omiServer.getMdFactory().getConnection().getCMRHandle();
	}

	/**
	 * Get a list of SAS library in current repository.
	 * 
	 * @return SASLibraryInterface[]
	 */
	public SASLibraryInterface[] getSASLibraries() throws ServiceException,
			RemoteException {
		// Searches the METASERVER server for all SASLibrary objects and copies them into an array
		// in search order; ServiceExceptions are printed and rethrown.
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		try {
			ServerInterface server = locateAPServer(userContext);
			Filter filter = new Filter();
			filter.setType("SASLibrary");
			List libList = server.search(filter);
			ArrayList saslibs = new ArrayList();
			Iterator iterator = libList.iterator();
			while (iterator.hasNext()) {
				saslibs.add(iterator.next());
			}
			return (SASLibraryInterface[]) saslibs
					.toArray(new SASLibraryInterface[0]);
		} catch (com.ralnoro.services.ServiceException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Generate channel code.
	 * 
	 * @param channel
	 * @return String
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	@SuppressWarnings("unchecked")
	public String getChannelString(ChannelInterface channel, String subject)
			throws ServiceException, RemoteException {
		// Builds data step statements that publish a package to a channel as the user's primary
		// identity, with the person's first e-mail address as sender when there is one. In the
		// channel store URL, everything after reposid= is replaced by the current repository id.
		StringBuffer buf = new StringBuffer();
		String channelStore = channel.getEntityURL();
		String repoID = getRepositoryId();

		String channelName = channel.getName();
		List<SimpleUserIdentity> identityList = channel.getRepository()
				.getUserContext().getIdentities();
		SimpleUserIdentity userIdentity = getUserInfo(identityList);

		// get emailadress
		String emailAddress = "";
		IdentityInterface person = channel.getRepository().getUserContext()
				.getPerson();
		if (person != null && person instanceof PersonInterface) {
			List emailList = ((PersonInterface) person).getEmailAddresses();
			if (emailList != null && emailList.size() > 0) {
				emailAddress = (String) emailList.get(0);
			}
		}

		String user = (String) userIdentity.getPrincipal();
		String pw = (String) userIdentity.getCredential();
		int index = channelStore.indexOf("reposid=");
		if (index != -1) {
			String first = channelStore.substring(0, index);
			channelStore = first + "reposid=" + repoID;
		}
		buf.append("\nchannelStore= \"" + channelStore + "\";");
		buf.append("\nchannelName= \"" + channelName + "\";");
		buf.append("\nparent_url=\"\";");
		buf.append("\nuser = \"" + user + "\";");
		// Source echo is switched off around the password assignment and back on right after it.
		buf.append("\nOptions nosource;");
		buf.append("\npassword = \"" + pw + "\";");
		buf.append("\nOptions source;");
		buf.append("\nemailAddress=\"" + emailAddress + "\";");
		buf.append("\nsubject=\"" + subject + "\";");
		// Delivery transport 2 adds ARCHIVE_PATH and 3 adds PARENT_URL to the property list, each
		// with an extra empty argument; any other value uses the base list. With an e-mail
		// address, the same address fills both FROM and REPLYTO.
		int transport = channel.getDeliveryTransport();

		if (transport == 2) {
			if (!emailAddress.equalsIgnoreCase("")) {
				buf
						.append("\nprop = \"channel_store,metauser,metapass, FROM, REPLYTO, SUBJECT, ARCHIVE_PATH\";");
				buf
						.append("\nCall package_publish(pid, \"TO_SUBSCRIBERS\", rc, prop,channelStore, user, password, emailAddress, emailAddress, subject,\"\",channelName);");
			} else {
				buf
						.append("\nprop = \"channel_store,metauser,metapass, SUBJECT, ARCHIVE_PATH\";");
				buf
						.append("\nCall package_publish(pid, \"TO_SUBSCRIBERS\", rc, prop,channelStore, user, password, subject,\"\",channelName);");
			}
		} else if (transport == 3) {
			if (!emailAddress.equalsIgnoreCase("")) {
				buf
						.append("\nprop = \"channel_store,metauser,metapass, FROM, REPLYTO, SUBJECT, PARENT_URL\";");
				buf
						.append("\nCall package_publish(pid, \"TO_SUBSCRIBERS\", rc, prop,channelStore, user, password, emailAddress, emailAddress, subject,\"\",channelName);");
			} else {
				buf
						.append("\nprop = \"channel_store,metauser,metapass, SUBJECT, PARENT_URL\";");
				buf
						.append("\nCall package_publish(pid, \"TO_SUBSCRIBERS\", rc, prop,channelStore, user, password, subject,\"\",channelName);");
			}
		} else {
			if (!emailAddress.equalsIgnoreCase("")) {
				buf
						.append("\nprop = \"channel_store,metauser,metapass, FROM, REPLYTO, SUBJECT\";");
				buf
						.append("\nCall package_publish(pid, \"TO_SUBSCRIBERS\", rc, prop,channelStore, user, password, emailAddress, emailAddress, subject,channelName);");
			} else {
				buf.append("\nprop = \"channel_store,metauser,metapass, SUBJECT\";");
				buf
						.append("\nCall package_publish(pid, \"TO_SUBSCRIBERS\", rc, prop,channelStore, user, password, subject,channelName);");
			}
		}
		// The statements end with a return-code check that prints the system message, then
		// package_end and run;.
		buf.append("\nif rc ne 0 then do;");
		buf.append("\nmsg = sysmsg();");
		buf.append("\nput msg;");
		buf.append("\nend;");
		buf.append("\nCall package_end(pid, rc);");
		buf.append("run;");
		return buf.toString();
	}

	/**
	 * Append failed information to stirng.<br/>
	 * Code sample:<br/>
	 * if rc ne 0 then do;<br/>
	 * msg = sysmsg();<br/>
	 * put msg;<br/>
	 * ABORT;<br/>
	 * end;<br/>
	 * put 'success';
	 * 
	 * @param success
	 * @return String
	 */
	public String callError(String success) {
		// Returns data step lines that print the system message and abort when rc is non-zero, and
		// otherwise put the success text; callError("done") ends with put 'done';.
		StringBuffer buf = new StringBuffer();
		buf.append("\nif rc ne 0 then do ");
		buf.append("\nmsg = sysmsg();");
		buf.append("\nput msg;");
		buf.append("\nABORT;");
		buf.append("\nend;");
		buf.append("\nput '" + success + "';");
		return buf.toString();
	}

	/**
	 * Create SAS code to assign variable, like <b>%let _MM_InputDS=inputlib.dataset;</b>.
	 * 
	 * @param dataFullName
	 * @param dataMacro
	 * @param libMacro
	 * @return String
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	public String generateDataMacroCode(String dataFullName, String dataMacro,
			String libMacro) throws ServiceException, RemoteException {
		// A null or empty name writes both macros empty, and a name without a dot writes nothing.
		// Otherwise the physical table is looked up first, so an unknown table fails here, and its
		// resolved name becomes the data set.
		StringBuffer buf = new StringBuffer();
		if (dataFullName == null || dataFullName.length() < 1) {
			buf.append("\n%let " + dataMacro + "=;\n");
			buf.append("%let " + libMacro + "=;\n");
			return buf.toString();
		}
		int dotIndex = dataFullName.lastIndexOf('.');
		if (dotIndex != -1) {
			MMLibraryInterface lib = null;
			String libref = null;
			String dataset = getPhysicalTableInterface(dataFullName).getName();

			// if data source does not belong to Metadata server, then there is
			// no library object.
			if (dataFullName.endsWith(":sas-library")) {
				// For a tagged source the libref is the text before the last dot and no libname
				// statement is written, so work.scores:sas-library gives libref work.
				libref = dataFullName.substring(0, dotIndex);
			} else {
				// A metadata source gets its libname statement followed by the macros that are
				// named, such as %let _MM_InputDS=mylib.scores; and %let _MM_InputLib=mylib;.
				lib = getSASLibraryInterface(dataFullName);
				libref = lib.getLibref();
				buf.append("\n" + lib.generateLibref() + "\n");
			}

			if (dataMacro != null && dataMacro.length() > 0) {
				buf.append("%let " + dataMacro + "=" + libref + "." + dataset
						+ ";\n");
			}
			if (libMacro != null && libMacro.length() > 0) {
				buf.append("%let " + libMacro + "=" + libref + ";\n");
			}
		}

		return buf.toString();
	}

	/**
	 * Job form of generateDataMacroCode. The library comes from the physical table, so tagged and
	 * metadata sources are handled alike, and statements are joined with spaces rather than
	 * newlines. An empty name writes both macros empty on one line, and a null libname statement
	 * adds nothing.
	 */
	public String generateDataMacroCodeJob(String dataFullName, String dataMacro,
			String libMacro) throws ServiceException, RemoteException {

		StringBuffer buf = new StringBuffer();
		if (dataFullName == null || dataFullName.length() < 1) {
			buf.append("%let " + dataMacro + "=; ");
			buf.append("%let " + libMacro + "=;");
			return buf.toString();
		}
		MMPhysicalTableInterface table = getPhysicalTableInterface(dataFullName);
		MMLibraryInterface library = table.getLibrary();
		String dataset = table.getName();
		String libref = library.getLibref();
		buf.append(library.generateLibref() == null ? "" : library
				.generateLibref());
		if (dataMacro != null && dataMacro.length() > 0) {
			buf.append("%let " + dataMacro + "=" + libref + "." + dataset
					+ "; ");
		}

		if (libMacro != null && libMacro.length() > 0) {
			buf.append("%let " + libMacro + "=" + libref + ";");
		}

		return buf.toString();
	}

	/**
	 * Delegates the UUID lookup to the injected repository.
	 */
	public MetadataInterface getOBjectByUUID(String uuid) throws ServiceException, RemoteException {
		return getRepository().getObjectByUUID(uuid);
	}

	/**
	 * Reads a file from the template code directory into a string, 1024 characters at a time, with
	 * the platform default charset. The try block closes the stream, and read errors become a
	 * ServiceException.
	 */
	public String loadFileFromAP(String name) throws ServiceException, RemoteException {
		StringBuffer buf = new StringBuffer();
		String reportFoldercodePath = getConfiguration().getTemplateCodeDirectory().getAbsolutePath() + "/";
		String reportFileName = reportFoldercodePath + name;
		try (FileInputStream fp = new FileInputStream(reportFileName)) {
			Reader reader = new InputStreamReader(fp);
			int len = 0;
			char[] charBuf = new char[1024];
			while ((len = reader.read(charBuf)) != -1) {
				buf.append(charBuf, 0, len);
			}

		} catch (IOException e) {
			throw new ServiceException(e.getLocalizedMessage());
		}
		return buf.toString();
	}

	/**
	 * Resolves the table, submits its libref statement in a new workspace (an empty line when
	 * there is none), and reads every row with select *. Row count 0 goes straight to the
	 * workspace overload, so the 500 default does not apply. Both services are destroyed in
	 * finally.
	 */
	public MMDataModel readTableInLibrary(String tableName) {
		WorkspaceServiceInterface workspace = null;
		LanguageServiceInterface languageService = null;
		try {
			MMPhysicalTableInterface table = getPhysicalTableInterface(tableName);
			workspace = (WorkspaceServiceInterface) workSpaceFactoryService
					.newWorkspaceByLogicalName((configuration
							.getLogicalWorkspaceServerName()));
			languageService = workspace
					.getLanguageService(null);
			SubmitType code = new SubmitType();
			String librefStmt = table.getLibrefStatement();
			code.setSourceLine(librefStmt == null ? "" : librefStmt);
			languageService.submit(code);
			tableName = table.getLibref() + "." + table.getName();
			return createResultsSetDataBySql(0, "select * from "
					+ tableName, workspace);

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (languageService != null)
				languageService.destroy();
			if (workspace != null)
				workspace.destroy();
		}

	}

	// private methods -------------------------------------
	/*
	 * Double single quotes so the value stays inside a quoted SQL literal.
	 */
	private static String escapeSqlLiteral(String value) {
		// String.valueOf turns null into the text null; O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	/*
	 * Check if the data source is not using sas library or not.
	 */
	private boolean isNonmetadataDataSource(String dataSource) {
		// Only this suffix marks a source as lying outside the metadata server.
		return dataSource.endsWith(":sas-library");
	}

	/**
	 * Get repository definition.
	 * 
	 * @param group
	 * @return List of RepositoryDef
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	@SuppressWarnings("unchecked")
	private List<RepositoryDef> getRepositoryDefs(String group)
			throws com.ralnoro.services.ServiceException, RemoteException {
		// Looks up the group's repository names and joins them with spaces. Each known repository
		// definition whose name occurs anywhere in that text is kept, in the order of the
		// service's definition list. A missing group, or a failed lookup, raises the same
		// not-defined message.
		InformationServiceInterface info = getLocalInfoService();
		List repoNameList;
		try {
			RepositoryGroup repoGroup = info.getRepositoryGroup(group);
			if (repoGroup == null) {
				throw new ServiceException(Message.format(
						ResourceBundleHandler
								.getRBString(
										"server.repositorygroupnotdefined.fmt.txt",
										resourceBundleName), group));
			} else {
				repoNameList = repoGroup.getGroupNames();
			}

		} catch (ServiceException e) {
			throw new ServiceException(Message.format(
					ResourceBundleHandler.getRBString(
							"server.repositorygroupnotdefined.fmt.txt",
							resourceBundleName), group));
		}

		List<RepositoryDef> repoList = new ArrayList<RepositoryDef>();
		Iterator iterator = repoNameList.iterator();
		StringBuffer nameBuf = new StringBuffer();
		while (iterator.hasNext()) {
			String name = (String) iterator.next();
			nameBuf.append(name).append(" ");
		}
		String names = nameBuf.toString();
		List allRepoDefs = info.getReposDefs();
		iterator = allRepoDefs.iterator();
		while (iterator.hasNext()) {
			RepositoryDef repoDef = (RepositoryDef) iterator.next();
			if (names.indexOf(repoDef.getName()) != -1) {
				repoList.add(repoDef);
			}
		}
		return repoList;
	}

	/**
	 * Locate the server on application server.
	 * 
	 * @param userContext
	 * @return ServerInterface
	 * @throws RemoteException
	 */
	private ServerInterface locateAPServer(UserContextInterface userContext)
			throws RemoteException {
		// Returns the first server named METASERVER, ignoring case, or null when the user has
		// none.
		List<ServerInterface> serverList = userContext.getServers();
		Iterator<ServerInterface> iterator = serverList.iterator();
		while (iterator.hasNext()) {
			ServerInterface server = iterator.next();
			if (server.getName().equalsIgnoreCase("METASERVER")) {
				return server;
			}
		}
		return null;
	}

	/**
	 * Get model repository.
	 * 
	 * @param repoDef
	 * @return ModelRepositoryImpl
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	private ModelRepositoryImpl getModelRepository(RepositoryDef repoDef)
			throws ServiceException, RemoteException {
		// With no definition, the foundation repository and its server's domain are used;
		// otherwise a connection to the definition and the definition's domain. Returns null when
		// the connection is null or the user has no identity in that domain. The model repository
		// is built from that identity's user and credential, the default repository name and the
		// user's handle, and the default id is set afterwards.
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		InformationServiceInterface info = getLocalInfoService();
		RepositoryInterface infoRepo = null;
		if (repoDef == null) {
			infoRepo = getFoundationRepository();
		} else {
			infoRepo = info.connect(userContext, repoDef);
		}

		if (infoRepo != null) {
			OMIRepositoryInterface omiRepo = (OMIRepositoryInterface) infoRepo;
			IOMI iomi = getIOMI(userContext);
			UserIdentityInterface userIdentity = userContext
					.getIdentityByDomain(repoDef == null ? infoRepo.getServer()
							.getDomain() : repoDef.getDomain());
      if(userIdentity==null) {
        return null;
      }
			String user = (String) userIdentity.getUserIdentity();
			String repoID = omiRepo.getDefaultRepositoryId();
			String repoName = omiRepo.getDefaultRepositoryName();
			ModelRepositoryImpl modelRepo =
        new ModelRepositoryImpl(user, (String)userIdentity.getCredential(),
                                            repoName, iomi, null);
			modelRepo.setRepoID(repoID);
			return modelRepo;
		}

		return null;
	}

	/**
	 * Get model repository.
	 * 
	 * @param serverDef
	 * @return ModelRepositoryImpl
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	private ModelRepositoryImpl getModelRepository(ServerDef serverDef,
			String sbip) throws ServiceException, RemoteException {
		// Uses METASERVER when no server definition is given, and picks the repository from the
		// path through getOMIRepositoryBySbipPath; the rest matches the other getModelRepository.
		UserContextInterface userContext = getUserSessionFactory()
				.getLocalUser();
		InformationServiceInterface info = getLocalInfoService();
		ServerInterface server = null;
		if (serverDef == null) {
			server = locateAPServer(userContext);
		} else {
			server = (ServerInterface) info.connect(userContext, serverDef);
		}

		if (server != null) {
			IOMI iomi = getIOMI(userContext);
			UserIdentityInterface userIdentity = userContext
					.getIdentityByDomain(server.getDomain());
      if(userIdentity==null) {
        return null;
      }
			String user = (String) userIdentity.getUserIdentity();
			OMIRepositoryInterface omiRepo = getOMIRepositoryBySbipPath(server,
					sbip);
			String repoID = omiRepo.getDefaultRepositoryId();
			String repoName = omiRepo.getDefaultRepositoryName();
			ModelRepositoryImpl modelRepo =
        new ModelRepositoryImpl(user, (String)userIdentity.getCredential(),
                                            repoName, iomi, null);
			modelRepo.setRepoID(repoID);
			return modelRepo;
		}
		return null;
	}

	/**
	 * Get foundation repository.
	 * 
	 * @param server
	 * @param sbip
	 * @return OMIRepositoryInterface
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	@SuppressWarnings("unchecked")
	private OMIRepositoryInterface getOMIRepositoryBySbipPath(
			ServerInterface server, String sbip) throws ServiceException,
			RemoteException {
		// Picks the first repository whose name occurs in the path after its first character, so a
		// path /Lab/Models with a repository named Lab finds it at index 1. When no name matches,
		// the server's foundation repository is used.
		OMIRepositoryInterface omiRepo = null;
		List<String> list = server.getRepositoryNames();
		Iterator<String> iterator = list.iterator();
		String name = null;
		boolean isFoundationRepository = true;
		while (iterator.hasNext()) {
			name = iterator.next();
			if (sbip.indexOf(name) > 0) {
				isFoundationRepository = false;
				break;
			}
		}

		if (isFoundationRepository) {
			omiRepo = (OMIRepositoryInterface) server.getFoundationRepository();
		} else {
			omiRepo = (OMIRepositoryInterface) server.getRepository(name);
		}

		return omiRepo;
	}

	/**
	 * Get the repository ID.
	 */
	private String getRepositoryId() {
		// Prints the error and returns null when the foundation repository cannot be reached.
		try {
			UserContextInterface userContext = getUserSessionFactory()
					.getLocalUser();
			return ((OMIRepositoryInterface) userContext.getAuthServer()
					.getFoundationRepository()).getDefaultRepositoryId();
		} catch (com.ralnoro.services.ServiceException e) {
			e.printStackTrace();
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Get user information.
	 * 
	 * @param identList
	 * @return SimpleUserIdentity
	 */
	private SimpleUserIdentity getUserInfo(List<SimpleUserIdentity> identList) {
		// Returns the first identity marked primary, or null when there is none.
		Iterator<SimpleUserIdentity> it = identList.iterator();
		while (it.hasNext()) {
			SimpleUserIdentity ident = it.next();
			if (ident.isPrimary()) {
				return ident;
			}
		}
		return null;
	}

	/**
	 * Get data source libname from Metadata server.
	 * 
	 * @param dataSourceKey
	 * @return String
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	private String retrieveDatasourceLibname(String dataSourceKey)
			throws ServiceException, RemoteException {
		// Resolves the data source key as an Id in the foundation repository and returns the name
		// of that table's library.
		OMIRepositoryInterface infoRepo = (OMIRepositoryInterface) getFoundationRepository();
		PhysicalTableInterface table = (PhysicalTableInterface) getObjectByID(
				infoRepo, dataSourceKey);
		String libName = table.getLibrary().getName();
		return libName;
	}

	/**
	 * create column.
	 * 
	 * @param name
	 * @return ColumnInterface
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	private ColumnInterface createColumn(String name) throws ServiceException,
			RemoteException {
		// Both create helpers call createSmartObject with the foundation repository and the type
		// name.
		OMIRepositoryInterface repos = (OMIRepositoryInterface) getFoundationRepository();
		return (ColumnInterface) createSmartObject(repos,
				name, "Column");
	}

	/**
	 * Create physical table object.
	 * 
	 * @param name
	 * @return PhysicalTableInterface
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	private PhysicalTableInterface createPhysicalTable(String name)
			throws ServiceException, RemoteException {
		OMIRepositoryInterface repos = (OMIRepositoryInterface) getFoundationRepository();
		return (PhysicalTableInterface) createSmartObject(
				repos, name, "PhysicalTable");
	}

	/**
	 * Create Smart Object.
	 * 
	 * @param repos
	 * @param name
	 * @param smartObjType
	 * @return MetadataInterface
	 * @throws ServiceException
	 * @throws RemoteException
	 */
	private MetadataInterface createSmartObject(OMIRepositoryInterface repos,
			String name, String smartObjType) throws ServiceException,
			RemoteException {
		// Creates the object through the local information service, with no parent, in the given
		// repository.
		InformationServiceInterface infoSrv = getLocalInfoService();
		return (MetadataInterface) infoSrv.newMetadata(null, name, (RepositoryInterface) repos,
				smartObjType);
	}

	/**
	 * Reads the flag from the configuration on each call. The publishing methods use it to choose
	 * between metadata checks and counters on one side and random or skipped alternatives on the
	 * other.
	 */
	public boolean isMetadatUsedWhenPublishScoring() throws RemoteException, ServiceException {
		boolean res = getConfiguration().isMetadatUsedWhenPublishScoring();
		logger.debug("isMetadatUsedWhenPublishScoring:" + res);
		return res;
	}

	/**
	 * Get all identity groups include group the user belongs to and its
	 * subgroups.
	 * 
	 * @param identity
	 * @return List
	 * @throws RemoteException
	 */
	@SuppressWarnings("unchecked")
	private List<IdentityGroupInterface> getAllGroups(IdentityInterface identity)
			throws ServiceException, RemoteException {
		// For each direct group, records it and then the nested groups found by the overload,
		// passing on the ids seen so far; the id list lets the descent skip groups it has already
		// met, which ends cycles.
		List<IdentityGroupInterface> returnList = new ArrayList<IdentityGroupInterface>();
		List<IdentityGroupInterface> groups = identity.getIdentityGroups();
		// a user can be the member of the same group more than once.
		List<String> groupIdList = new ArrayList<String>();
		Iterator<IdentityGroupInterface> iter = groups.iterator();
		while (iter.hasNext()) {
			IdentityGroupInterface group = iter.next();
			returnList.add(group);
			groupIdList.add(group.getIdentifier());
			logger.debug("add group id : " + group.getIdentifier());
			List<IdentityGroupInterface> tempList = getAllGroups(group,
					groupIdList);
			Iterator<IdentityGroupInterface> iter2 = tempList.iterator();
			while (iter2.hasNext()) {
				IdentityGroupInterface subgroup = iter2.next();
				returnList.add(subgroup);
				groupIdList.add(subgroup.getIdentifier());
			}
		}
		return returnList;
	}

	/**
	 * Get all identity groups include group the user belongs to and its
	 * subgroups.
	 * 
	 * @param identity
	 * @param parentIdList
	 * @return List
	 * @throws RemoteException
	 */
	@SuppressWarnings("unchecked")
	private List<IdentityGroupInterface> getAllGroups(IdentityInterface identity,
			List<String> parentIdList) throws ServiceException,
			RemoteException {
		// Copies the parent ids so that additions here leave the caller's list untouched. A group
		// whose id is already known is skipped, which stops a cycle such as A in B in A. New
		// groups are added, then their own nested groups, and each id is recorded as soon as its
		// group is added.
		logger.debug("get subgroup id : " + identity.getIdentifier());
		List<IdentityGroupInterface> returnList = new ArrayList<IdentityGroupInterface>();
		List<IdentityGroupInterface> groups = identity.getIdentityGroups();
		List<String> groupIdList = new ArrayList<String>();
		groupIdList.addAll(parentIdList);
		Iterator<IdentityGroupInterface> iter = groups.iterator();
		while (iter.hasNext()) {
			IdentityGroupInterface group = iter.next();
			logger.debug("get subgroup group id : " + group.getIdentifier());
			if (groupIdList.contains(group.getIdentifier())) {
				logger.debug("Parent id list has this group continue : "
						+ group.getName());
				continue;
			}
			returnList.add(group);
			groupIdList.add(group.getIdentifier());
			List<IdentityGroupInterface> tempList = getAllGroups(group,
					groupIdList);
			Iterator<IdentityGroupInterface> iter2 = tempList.iterator();
			while (iter2.hasNext()) {
				IdentityGroupInterface subgroup = iter2.next();
				returnList.add(subgroup);
				groupIdList.add(subgroup.getIdentifier());
				logger.debug("add subgroup id : " + subgroup.getIdentifier());
			}
		}
		return returnList;
	}

	/**
	 * Set the data set macro code of each model of the report task.
	 * 
	 * @param task
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	private void setReportDataSetInfo(ReportingTaskInterface task)
			throws RemoteException, ServiceException {

		// Fills one row per model with five macro blocks, in the order input, output, performance,
		// test, train, and stores the table on the task. Only ad hoc reports take per-model
		// tables; for any other report the names stay empty except test, which is the task's
		// DefaultTestTable attribute.
		List<AnalyticalModelInterface> models = task.getModels();
		int modelsSize = models.size();
		String[][] dsInfo = new String[modelsSize][5];
		String ids = "";
		String ods = "";
		String rds = "";
		String tds = "";
		String nds = "";
		tds = task.getMMAttribute("DefaultTestTable");
		String taskTds = tds;

		int ndx = 0;
		Iterator<AnalyticalModelInterface> iter = models.iterator();
		while (iter.hasNext()) {
			AnalyticalModelInterface model = iter.next();

			if (task instanceof AdHocReport) {

				ids = model.getDefaultScoringTaskInputTable(true);
				ods = model.getDefaultScoringTaskOutputTable(true);
				rds = model.getDefaultPerformanceTable(true);
				// A non-empty DefaultTestTable on the task overrides each model's own test table.
				tds = ((!"".equals(taskTds)) && (taskTds != null)) ? taskTds : model
						.getDefaultTestTable(true);

				nds = model.getDefaultTrainTable(true);
			}
			dsInfo[ndx][0] = generateDataMacroCode(ids, "_MM_InputDS",
					"_MM_InputLib");
			dsInfo[ndx][1] = generateDataMacroCode(ods, "_MM_OutputDS",
					"_MM_OutputLib");
			dsInfo[ndx][2] = generateDataMacroCode(rds, "_MM_PerformanceDS",
					"_MM_PerformanceLib");
			dsInfo[ndx][3] = generateDataMacroCode(tds, "_MM_TestDS",
					"_MM_TestLib");
			dsInfo[ndx][4] = generateDataMacroCode(nds, "_MM_TrainDS",
					"_MM_TrainLib");
			ndx++;
		}
		task.setDSInfo(dsInfo);
	}

	/**
	 * Generate SAS code to point to data source on ServerInterface.
	 * 
	 * @param task
	 * @return String
	 * @throws RemoteException
	 * @throws ServiceException
	 */
	private String generateDatasourceMacro(MMFolderInterface task)
			throws RemoteException, ServiceException {
		// Returns an empty string when the task has no parent version. Version defaults are used
		// only for ad hoc reports and for reports whose template type is USER_DEFINED, ignoring
		// case; other tasks start from empty names.
		StringBuffer buf = new StringBuffer();
		VersionInterface parentVersion = task.findParentVersion();
		if (parentVersion == null)
			return "";
		String ids = "";
		String ods = "";
		String rds = "";
		String tds = "";
		String nds = "";
		if (task instanceof AdHocReport
				|| (task instanceof ReportingTaskInterface && (((ReportingTaskInterface) task)
						.getTemplate().getType().equalsIgnoreCase(
								ReportType.USER_DEFINED.toString())))) {
			ids = parentVersion.getDefaultIDS(true);
			ods = parentVersion.getDefaultODS(true);
			rds = parentVersion.getDefaultRDS(true);
			tds = parentVersion.getDefaultTDS(true);
			nds = parentVersion.getDefaultNDS(true);
		}

		if (ids != null) {
			buf.append(generateDataMacroCode(ids, "_MM_InputDS",
					"_MM_InputLib"));
		}
		if (ods != null) {
			buf.append(generateDataMacroCode(ods, "_MM_OutputDS",
					"_MM_OutputLib"));
		}
		if (rds != null) {
			buf.append(generateDataMacroCode(rds, "_MM_PerformanceDS",
					"_MM_PerformanceLib"));
		}
		// A non-empty DefaultTestTable or DefaultTrainTable attribute on the task replaces the
		// test or train name; a null or empty attribute keeps the current value.
		tds = ((!"".equals(task.getMMAttribute("DefaultTestTable")) && (task
				.getMMAttribute("DefaultTestTable") != null)) ? task
				.getMMAttribute("DefaultTestTable") : tds);
		if (tds != null) {
			buf.append(generateDataMacroCode(tds, "_MM_TestDS", "_MM_TestLib"));
		}
		nds = (!"".equals(task.getMMAttribute("DefaultTrainTable")) && (task
				.getMMAttribute("DefaultTrainTable") != null)) ? task
				.getMMAttribute("DefaultTrainTable") : nds;
		if (nds != null) {
			buf
					.append(generateDataMacroCode(nds, "_MM_TrainDS",
							"_MM_TrainLib"));
		}
		return buf.toString();
	}

	// getters and setters -----------------------
	public void setLocalInfoService(InformationServiceInterface localInfoService) {
		this.localInfoService = localInfoService;
	}

	public InformationServiceInterface getLocalInfoService() {
		return localInfoService;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public Executor getExecutor() {
		return executor;
	}

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	public WorkspaceFactoryServiceInterface getWorkSpaceFactoryService() {
		return workSpaceFactoryService;
	}

	public void setWorkSpaceFactoryService(
			WorkspaceFactoryServiceInterface workSpaceFactoryService) {
		this.workSpaceFactoryService = workSpaceFactoryService;
	}

	public UserSessionFactory getUserSessionFactory() {
		return userSessionFactory;
	}

	public void setUserSessionFactory(UserSessionFactory userSessionFactory) {
		this.userSessionFactory = userSessionFactory;
	}

	/**
	 * Delegates to the injected factory on every call, so the factory must be set before any
	 * method that reaches the foundation repository.
	 */
	public RepositoryInterface getFoundationRepository() {
		return getFoundationRepositoryFactory().getFoundationRepository();
	}

	/**
	 * False until getInDatabaseSupport has run and found the HPDA line.
	 */
	public boolean isHPDAInstalled() {
		return HPDAIsInstalled;
	}

	/**
	 * Searches the repository's DAV store below the given base for objects of the type; the id
	 * argument is used as that base.
	 */
	@SuppressWarnings("unchecked")
	public List<MetadataInterface> getObjectByType(String id, String type)
			throws RemoteException, ServiceException {

		Filter filter = new Filter();
		filter.setDAVBase(id);
		filter.setType(type);
		List<MetadataInterface> list = getRepository().getDavRepo().search(filter);
		return list;
	}

	public FoundationRepositoryFactory getFoundationRepositoryFactory() {
		return foundationRepositoryFactory;
	}

	public void setFoundationRepositoryFactory(
			FoundationRepositoryFactory foundationRepositoryFactory) {
		this.foundationRepositoryFactory = foundationRepositoryFactory;
	}

	/**
	 * Returns report files keyed by download name. The id DashboardReports returns the root
	 * folder's DashboardReports.zip when present. Any other id is fetched as an object and handled
	 * by its type, and an object of no listed type gives an empty map.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, byte[]> getReportBytes(String id) throws RemoteException,
			ServiceException {
		Map<String, byte[]> reportMap = new HashMap<String, byte[]>();
		if ("DashboardReports".equalsIgnoreCase(id)) {
			MMFolderInterface root = getRepository().getRootFolder();
			List items = root.getItems();
			String REPORTNAME = "DashboardReports.zip";
			for (Object o : items) {
				if (!(o instanceof Content))
					continue;
				Content c = (Content) o;
				if (REPORTNAME.equalsIgnoreCase(c.getName())) {
					reportMap.put(REPORTNAME, c.getContentAsBytes());
					break;
				}
			}
			return reportMap;
		}
		Object oReport = getRepository().getObject(id);
		// For an aggregated report, the first aggregated.zip, .pdf or .rtf in its Output subfolder
		// comes back under the report name plus that four-character extension, so report Q1 with
		// aggregated.pdf gives Q1.pdf.
		if (oReport instanceof AggregatedReportInterface) {
			AggregatedReportInterface aReport = ((AggregatedReportInterface) oReport);
			List items = aReport.getSubfolders();
			for (Object o : items) {
				if (!(o instanceof MMFolderInterface))
					continue;
				MMFolderInterface output = (MMFolderInterface) o;
				if ("Output".equalsIgnoreCase(output.getName())) {
					List fileItems = output.getItems();
					for (Object oFile : fileItems) {
						if (!(oFile instanceof Content))
							continue;
						Content c = (Content) oFile;
						String name = c.getName();
						if ("aggregated.zip".equalsIgnoreCase(name)
								|| "aggregated.pdf".equalsIgnoreCase(name)
								|| "aggregated.rtf".equalsIgnoreCase(name)) {
							reportMap.put(aReport.getName()
									+ name.substring(name.length() - 4), c
									.getContentAsBytes());
							return reportMap;
						}
					}
				}
			}
		} else if (oReport instanceof AdHocReportingTaskInterface) {
			// An ad hoc report renames an .html file found after the first character to .zip, so
			// r.html becomes r.zip. This branch comes before the general reporting-task branch, so
			// it wins for an object that matches both.
			AdHocReportingTaskInterface report = ((AdHocReportingTaskInterface) oReport);
			byte[] data = report.getReportBytes();
			String name = report.getReportFileName();

			if (name.lastIndexOf(".html") > 0) {
				int index = name.lastIndexOf(".html");
				name = name.substring(0, index) + ".zip";
			}
			reportMap.put(name, data);
		} else if (oReport instanceof ReportingTaskInterface) {
			ReportingTaskInterface report = ((ReportingTaskInterface) oReport);
			byte[] data = report.getReportBytes();
			// Other reporting tasks are named from the report name and its stored extension.
			String name = report.getName() + "." + report.getReportNameExtention();
			reportMap.put(name, data);
		} else if (oReport instanceof ModelRetrainReportInterface) {
			// Retrain reports return the first content item whose extension is pdf, rtf or zip,
			// ignoring case, under the report name with the extension as written; items without a
			// dot are skipped.
			ModelRetrainReportInterface report = ((ModelRetrainReportInterface) oReport);
			String reportName = report.getName();
			List items = report.getItems();
			for (Object o : items) {
				if (!(o instanceof Content))
					continue;
				Content c = (Content) o;
				String name = c.getName();
				int index = name.lastIndexOf(".");
				if (index < 0)
					continue;
				String type = name.substring(index + 1);
				if ("pdf".equalsIgnoreCase(type)
						|| "rtf".equalsIgnoreCase(type)
						|| "zip".equalsIgnoreCase(type)) {
					reportMap.put(reportName + "." + type, c.getContentAsBytes());
					return reportMap;
				}
			}

		} else if (oReport instanceof Content) {
			// Plain content is returned under its own name.
			Content c = (Content) oReport;
			reportMap.put(c.getName(), c.getContentAsBytes());
		}
		return reportMap;
	}

}
