/*
 * Publishes model management content to several kinds of target. Models and projects are
 * registered as mining-result objects in a metadata repository and then attached to a folder.
 * Models and reports are sent to a channel through generated package code. Scoring functions and
 * models are published into databases and Hadoop by building a program of %let statements and file
 * references, appending a stored program and running it through the executor. The class also
 * checks published names for duplicates, tests database connectivity and deletes published models.
 * Every collaborator is injected through the setters and must be set before use, and most publish
 * paths finish by adding a history entry and an audit record.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.ExecutionResults;
import com.ralnoro.analytics.modelmanager.ExecutionStatus;
import com.ralnoro.analytics.modelmanager.ModelValidationException;
import com.ralnoro.analytics.modelmanager.client.ExportedProject;
import com.ralnoro.analytics.modelmanager.core.AuthorizationException;
import com.ralnoro.analytics.modelmanager.core.FileDescriptor;
import com.ralnoro.analytics.modelmanager.core.InformationException;
import com.ralnoro.analytics.modelmanager.core.UDFPublishException;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplate;
import com.ralnoro.analytics.modelmanager.dto.IndbInfoDTO;
import com.ralnoro.analytics.modelmanager.dto.PublishToHadoopDTO;
import com.ralnoro.analytics.modelmanager.metadata.MMContentInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.Variable;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PublishedModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.PredictionModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.report.ReportingTaskInterface;
import com.ralnoro.analytics.modelmanager.server.teradata.UpdateService;
import com.ralnoro.analytics.modelmanager.util.AuditRecorderHelper;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.analytics.modelmanager.util.Utility;
import com.ralnoro.io.ReaderAdapter;
import com.ralnoro.metadata.remote.AnalyticColumn;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.RelationalTable;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.TransportException;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.RepositoryDef;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.ChannelInterface;
import com.ralnoro.services.information.metadata.ContentInterface;
import com.ralnoro.services.information.metadata.ExtensionInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.audit.client.AuditableAction;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.text.Message;
import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.util.UsageVersion;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Publisher {
    /**
     * Returned by getModelTable when the in-database configuration does not use the model manager
     * table; it is written into the ModelTable macro variable without macro quoting.
     */
    private static final String SAS_MODEL_TABLE = "sas_model_table";
    /**
     * Returned by getModelTable when the in-database configuration asks for the model manager
     * table.
     */
    private static final String SAS_MDLMGR_TABLE = "sas_mdlmgr_ep";
    /**
     * Compared case-insensitively with the database type in testDBConnectivity to choose the
     * Hadoop connectivity check instead of the table-based one.
     */
    private static final String HADOOP = "Hadoop";
    /**
     * Supplies objects by UUID, repository startup code, stored program files (loadFileFromAP),
     * package and channel code, and the foundation repository; nearly every method dereferences
     * it, so it must be set first.
     */
    private RemoteModelManagementImpl modelManagement;
    /**
     * Used to look up model templates by name when a model has no libref of its own, and to list
     * the report files when content is published to a channel.
     */
    private TemplateManager templateManager;
    /**
     * Resolves folder and object paths and opens repository connections for the metadata publish
     * paths.
     */
    private InformationServiceInterface informationService;
    /**
     * Runs the generated program text and supplies the configuration for the user folder and the
     * in-database settings.
     */
    private Executor executor;
    
    /**
     * The fully qualified class name; it names the logger and is cut at its last '.' to build the
     * resource bundle name below.
     */
    private static final String className = Publisher.class.getName();
    private static Logger logger = LogManager.getLogger(className);
    /**
     * Names the bundle in this package: com.ralnoro.analytics.modelmanager.server.Resources.
     */
    private static final String resourceBundleName = 
        className.substring(0, className.lastIndexOf(".")) + ".Resources";
    /**
     * Gives the local user context for repository lookups and the person and session that
     * addAuditRecorder writes into each audit record.
     */
    private UserSessionFactory userSessionFactory;
    private AuditRecorderInterface auditRecorderService;
    
    public synchronized MetadataInterface publish(AnalyticalModelInterface model, String sbip)
        throws ServiceException, RemoteException {
        UserContextInterface userContext = getUserSessionFactory().getLocalUser();
        InformationServiceInterface info = getInformationService();
        String folderName = "";
        String parentPath = "";
        int j = 0;
        // The path is split only when a '/' appears after position 0; otherwise folderName and
        // parentPath stay empty and j stays 0.
        if (sbip.indexOf('/') > 0) {
            int i = sbip.lastIndexOf('/');
            // j is set only when the last '(' comes after the last '/', so a '(' inside a folder
            // name is never taken for the type suffix.
            j = sbip.lastIndexOf('(') > i ? sbip.lastIndexOf('(') : -1;
            parentPath = sbip.substring(0, i);
            if (parentPath.substring("SBIP://".length()).indexOf('/') < 0) {
                parentPath += "/";
            }
            folderName = parentPath + "(Folder)";
        }

        // j is the last '(' found above after the last '/'. A value of -1 means there is no type
        // suffix, so one is appended instead of replaced.
        if (j != -1) {
            sbip = sbip.substring(0, j) + "(" + 
            Constants.MININGRESULTS + ")";
        } else {
            sbip += "(" + 
            Constants.MININGRESULTS + ")";
        }
        PathUrl pathUrl = new PathUrl(folderName);
        // The lookup runs as the local user, so a folder the user cannot see comes back as a
        // non-folder result and leads to the null return below.
        MetadataInterface parentFolder = info.getObjectByPath(userContext, pathUrl);
        if (parentFolder instanceof FolderInterface) {
            try {
                return publish(model, null, (FolderInterface) parentFolder, sbip);
            } catch (ServiceException e) {
                // InformationException passes through unchanged; any other ServiceException is
                // reported as an AuthorizationException that carries only the root exception's
                // localized message.
                if (e instanceof InformationException) throw e;
                else throw new AuthorizationException(e.getRootException().getLocalizedMessage());
            }
        }
        return null;
   }
    
    /**
     * Here sbip is the folder path itself, not a target object path. The folder is resolved as the
     * local user and the project is published through the public four-argument overload with a
     * null repository definition, so the folder's own repository is the target.
     */
    public synchronized MetadataInterface publish(ProjectInterface project,
            String sbip, AnalyticalModelInterface publishedModel)
            throws ServiceException, RemoteException {
        UserContextInterface userContext = getUserSessionFactory().getLocalUser();
        InformationServiceInterface info = getInformationService();

        PathUrl pathUrl;
        
        pathUrl = new PathUrl(sbip);
        MetadataInterface parentFolder = info
                .getObjectByPath(userContext, pathUrl);

        if (parentFolder instanceof FolderInterface) {
            try {
                return publish(project, null, (FolderInterface) parentFolder,
                    publishedModel);
            } catch (ServiceException e) {
                // Errors are mapped the same way as in the model overload: InformationException is
                // rethrown as is and anything else becomes an AuthorizationException.
                if (e instanceof InformationException)
                    throw e;
                else
                    throw new AuthorizationException(e.getRootException()
                            .getLocalizedMessage());
            }
        } else {
            // Unlike the model overload, which returns null, a path that does not resolve to a
            // folder is an error here.
            throw new ServiceException(ResourceBundleHandler.getRBString(
                    "rmmi.must.be.folder.txt", resourceBundleName));
        }
    }

    public synchronized MetadataInterface publish(AnalyticalModelInterface model, RepositoryDef repoDef,
            FolderInterface bipParent) throws ServiceException, RemoteException {
        PathUrl folderUrl = bipParent.getPathUrl();
        String target = "SBIP://" + folderUrl.getRepository() + folderUrl.getDisplayPath();
        String targetSBIP = target + "/" + model.getName() + "(" + 
        Constants.MININGRESULTS + ")";
        return publish(model, repoDef, bipParent, targetSBIP);
    }
    
    /**
     * Sends a model, a reporting task or a version's champion model to a channel by running
     * generated package code, then records one history entry on publishObject and one audit record
     * whatever the outcome. Objects of any other type get an error status without running
     * anything. The returned status is null when a version has no champion model.
     */
    public ExecutionStatus publish(MMFolderInterface publishObject,
            ChannelInterface channel, String desc, Map nameValues, boolean content)
            throws ServiceException, RemoteException, ModelValidationException, IOException {
        ExecutionStatus status = null;

        try {
	        if (publishObject instanceof AnalyticalModelInterface) {
	            status = publishModelUseSas((AnalyticalModelInterface) publishObject, channel, desc, nameValues, content);
	        } else if (publishObject instanceof ReportingTaskInterface) {
	            status = publishReportUseSas((ReportingTaskInterface) publishObject, channel, desc, nameValues, content);
	        } else if (publishObject instanceof VersionInterface) {
		          // A version without a champion leaves status null; the null status selects the
		          // error message below, and null is returned to the caller.
		          AnalyticalModelInterface model = ((VersionInterface) publishObject)
		                    .getChampionModel();
		          if (model != null) status = publishModelUseSas(model, channel, desc, nameValues, content);
	        } else {
	            status = new ExecutionStatus(ResourceBundleHandler.getRBString(
	                    "publish.error.destination.txt", resourceBundleName), true);
	        }
	  
	        // Log execution status
        
            String msg="";
            // Both a null status and a status with an error select the error format, so the
            // history always shows whether the send succeeded.
            if (status != null && !status.hasError()) {
                  msg=Message.format(ResourceBundleHandler.getRBString("publish.info.log.fmt.txt", resourceBundleName), 
                        publishObject.getName(), 
                        channel.getName(), 
                        channel.getEntityURL());
            } else {
                  msg=Message.format(ResourceBundleHandler.getRBString("publish.error.log.fmt.txt", resourceBundleName), 
	                  publishObject.getName(), 
	                  channel.getName(),
	                  channel.getEntityURL());
            }
            String op = ResourceBundleHandler.getRBString("publish.txt", resourceBundleName);
            
            // History is written to the published object itself, also on failure.
            publishObject.addHistory(op, msg);
            
            addAuditRecorder(publishObject.getName(), op, msg, 
                    AuditableAction.PUBLISH.toString());
                    
        } catch (TransportException e) {
	            // The transport failure is rethrown as a ServiceException built from its localized
	            // message only; the original exception is not kept as the cause.
	            throw new ServiceException(e.getLocalizedMessage());
        } catch (ServiceException e) {
            e.printStackTrace();
            throw e;
        }
        return status;
    }

    /**
     * Registers a project's scoring content as a mining result and attaches it to a folder. The
     * object is named after the project for a champion model and after the model for a challenger.
     * The project must have a default scoring version. The repository comes from repoDef when one
     * is given, otherwise from the folder. Once the object exists, history goes to the project and
     * an audit record is written under the object's name.
     */
    public MetadataInterface publish(ProjectInterface project, RepositoryDef repoDef,
            FolderInterface bipParent, AnalyticalModelInterface publishedModel) 
            throws ServiceException, RemoteException {
        MetadataInterface obj = null;

        if (project == null) {
            throw new IllegalArgumentException(ResourceBundleHandler.getRBString("rmmi.must.be.project.interface.txt", resourceBundleName));
        }
        
        UserContextInterface userContext = getUserSessionFactory().getLocalUser();
        InformationServiceInterface info = getInformationService();
        
        // bipParent is dereferenced here to build the target path, so callers must pass a folder
        // even though a null check appears further down.
        PathUrl folderUrl = bipParent.getPathUrl();
        String target = "SBIP://" + folderUrl.getRepository() + folderUrl.getDisplayPath();
        String targetSBIP = "";
        
        // A model that is neither champion nor challenger leaves targetSBIP empty, and the
        // registration then looks up an empty path.
        if(publishedModel.isChampion()) {
            targetSBIP = target + "/" + project.getName() + "(" + 
            Constants.MININGRESULTS + ")";
        } else if(publishedModel.isChallenger()) {
            targetSBIP = target + "/" + publishedModel.getName() + "(" + 
            Constants.MININGRESULTS + ")";
        }
        
        // Checked before any repository work so that a project without a default scoring version
        // fails early with an InformationException.
        VersionInterface track = project.getDefaultScoringVersion();
        if (track == null) {
            String msg = ResourceBundleHandler.getRBString("publish.error.nodefaulttrack.txt", resourceBundleName);
            throw new InformationException(msg);
        }
        
        RepositoryInterface repo = null;
        if (repoDef != null) {
            try {
                // Connection failures are mapped by cause: a root AuthorizationException gives an
                // AuthorizationException with the warning message, and any other failure gives an
                // InformationException with the error message. Both carry repoDef.toString().
                repo = info.connect(userContext, repoDef);
            } catch (ServiceException e) {
                if (e.getRootException() instanceof AuthorizationException) {
                        throw new AuthorizationException(
                            Message.format(ResourceBundleHandler.getRBString(
                                "modelrepo.warning.failed.to.connect.fmt.txt", 
                                resourceBundleName),
                                repoDef.toString()));
                } else {
                        throw new InformationException(
                            Message.format(ResourceBundleHandler.getRBString(
                                "modelrepo.errors.failed.to.connect.fmt.txt", 
                                resourceBundleName),
                                repoDef.toString()));
                }
            }
            // A connection that returns no repository is treated as an authorization failure.
            if (repo == null) {
                throw new AuthorizationException(
                        Message.format(ResourceBundleHandler.getRBString(
                            "modelrepo.warning.failed.to.connect.fmt.txt", 
                            resourceBundleName),
                            repoDef.toString()));
            }
            // Only repositories of the OMI type can hold the registered object; any other kind is
            // rejected with the repository definition's name.
            if (!(repo instanceof OMIRepositoryInterface)) {
                throw new InformationException(Message.format(ResourceBundleHandler.getRBString("rmmi.must.be.sas.repos.fmt.txt", resourceBundleName),
                        repoDef.getName()));
            }
            // The false flag asks for score code instead of UDF code, and the mining-result name
            // is not given the "Udf" suffix.
            obj = publishMTToOMR(project, (OMIRepositoryInterface) repo, false, targetSBIP, publishedModel);
            
        } else {
            obj = publishMTToOMR(project, (OMIRepositoryInterface) bipParent.getRepository(), false, targetSBIP, publishedModel);
        }
        
        if (bipParent != null) {
            String  name = obj.getName();
            String  type = obj.getType();
	        try {
	            // The object is attached only when the folder has nothing of the same name and
	            // type; when a duplicate exists, nothing is added but the history and audit below
	            // are still written.
	            if (!bipParent.hasDuplicate(name, type)) {
	                bipParent.addItem(obj);
	                bipParent.update();
	                bipParent.refresh();
	            }
            } catch( ServiceException e ) {
                // Discards the folder changes still pending on the repository server before
                // rethrowing, so they are not sent along with a later update on that server.
                bipParent.getRepository().getServer().clearPendingChanges( true );
                throw e;
            }
            
            // The message names the registered object and the target path, not the folder.
            String msg=Message.format(ResourceBundleHandler.getRBString("publish.info.attachfolder.fmt.txt", resourceBundleName), 
                    obj.getName(), 
                    targetSBIP);
            
            String op = ResourceBundleHandler.getRBString("publish.txt", resourceBundleName);
            
            project.addHistory(ResourceBundleHandler.getRBString("publish.txt", resourceBundleName), 
                    msg); 
            
            addAuditRecorder(obj.getName(), op, msg, 
                AuditableAction.PUBLISH.toString());
        }

        return obj;
    }
    
    /**
     * Publishes a model or a whole project as a database scoring function. The method reads
     * connection and option values from dbParameters and builds an expression that joins every
     * output variable into one text value. It then assembles a program of %let statements and file
     * references, appends the stored UdfPublish.sas program and runs it. When the metadata option
     * is on, it also records the function in the database. Finally it reads a return code from the
     * log, updates attributes, history and audit, and returns the results on code 0 or throws
     * UDFPublishException with the decorated log.
     */
    public synchronized ExecutionResults publishUDF(String projectUUID, String modelUUID, boolean isProjectLevel,
            String dbType, Map<String, String> dbParameters, PublishedModelInterface publishedModelFolder)
            throws RemoteException, ServiceException, UDFPublishException {
        ProjectInterface project = (ProjectInterface) modelManagement.getOBjectByUUID(projectUUID);
        // Only protectedFlag keeps its default when its key is absent; the other defaults are
        // replaced by whatever the map holds, and a null value later reaches macroQuote, which
        // writes the text "null".
        String macroValidateFlag = "N";
        String macroKeepUDFFlag = "N";
        String macroVerboseFlag = "N";
        String protectedFlag = "Y";
        String functionName_in = "";//Function name
        String guiPrefix = "";//GUI prefix. Prefix + functionName_in = udfName
        String size = "100";
        String server = "";
        String user = "";
        String databaseName = "";
        String isUsingModelInput="";
        String serverUserID="";
        String ftpTimeout="";
        String initWaitTime="";
        String mmserver = "";
        String compileDB = "";
        String jazlibDB = "";
        String schema="";
        // Runs a separate check program before anything is built, so an unreachable user folder
        // fails the publish before any code is saved or run.
        String userFolder = getUserFolder();

        macroValidateFlag = dbParameters.get("validate");
        macroKeepUDFFlag = dbParameters.get("keep");
        if (dbParameters.get("isProtected") != null) 
            protectedFlag = dbParameters.get("isProtected");
        macroVerboseFlag = dbParameters.get("verbose");
        functionName_in = dbParameters.get("functionName_in");
        guiPrefix = dbParameters.get("udfPrefix");
        // is using project input/output var or score code input/output var.
        isUsingModelInput=dbParameters.get("isModel");
        size = dbParameters.get("size");
        // split server name and server port
        
        server = dbParameters.get("server");
        
        // Keeps only the host, so dbhost:1025 gives dbhost. A leading ':' (colonIndex is 0) keeps
        // the whole string.
        int colonIndex = server.indexOf(":");
        // Keeps only the host part, so "dbhost:1025" gives "dbhost"; the server key must be
        // present because indexOf is called on it.
        if (colonIndex > 0) {
            mmserver = server.substring(0, colonIndex);
        } else {
            mmserver = server;
        }
        
        user = dbParameters.get("user");
        databaseName = dbParameters.get("databaseName");
        
        // The database type picks which extra keys are read, compared case-insensitively; values
        // for other types stay empty, so their macro variables are written as quoted empty text.
        if (dbType.equalsIgnoreCase("DB2")) {
        	serverUserID=dbParameters.get("serverUserID");
        	initWaitTime=dbParameters.get("initWaitTime");
        	ftpTimeout=dbParameters.get("ftpTimeout");
        	schema = dbParameters.get("schema");
        } else if (dbType.equalsIgnoreCase("Netezza")) {
        	serverUserID=dbParameters.get("serverUserID");
        	compileDB = dbParameters.get("compileDB");
        	jazlibDB = dbParameters.get("jazlibDB");
        } else if (dbType.equalsIgnoreCase("Greenplum")) {
          schema = dbParameters.get("schema");
        }
        
        // Checked only after the parameter reads above, so a missing server key fails earlier than
        // a missing project.
        if (project == null) {
            throw new IllegalArgumentException(RB.getStringResource("rmmi.must.be.project.interface.txt"));
        }

        AnalyticalModelInterface model = (AnalyticalModelInterface) modelManagement.getOBjectByUUID(modelUUID);

        // Models whose score code type is "SAS Program", in any case, cannot be published as a
        // function and are rejected before any code is built.
        if (model.getScoreCodeType().equalsIgnoreCase("SAS Program")) {
          throw new InformationException(RB.getStringResource("publish.info.sasprogrammodel.txt"));
        }

        StringBuffer buf = new StringBuffer();
        String functionName = functionName_in;//Function name
        Map<String, String> userAttrs = project.getMMUserAttributes();
        userAttrs = null;
        String prefix = guiPrefix;//GUI prefix. Prefix + functionName_in = udfName
        // The function name is the prefix followed by the function name: prefix "MM_" and function
        // "score1" give "MM_score1", which also names the stored UDF code file.
        String udfName = prefix + functionName;//Unique UDF name = GUI prefix + Function name
        String udfName4Database = prefix + functionName;
        // The expression begins "score1 = ". For a numeric P and a character C, the loop adds 'P='
        // || strip(P)|| ';' ||'C=' || '"' || strip(C) ||'"', so character values come out wrapped
        // in double quotes and the pairs are separated by ';'.
        StringBuffer bufferUdfSasCode = new StringBuffer(functionName);
    
        bufferUdfSasCode.append(" = ");
        
        Variable[] outVar = null;
        // A project-level publish takes the project's output variables; a model publish takes the
        // model's own outputs.
        if(isProjectLevel) {
            outVar = project.getProjectOutputVars();
        }
        else {
            outVar = model.getModelOutput();
        }
        if (outVar != null) {
            for (int i = 0; i < outVar.length; i++) {
                // The type is compared case-insensitively with "N"; any other value, including a
                // character type, goes to the quoted form.
                if (outVar[i].getType().equalsIgnoreCase("N")) {
                    bufferUdfSasCode.append("'");
                    bufferUdfSasCode.append(outVar[i].getName());
                    bufferUdfSasCode.append("=' || strip(");
                    bufferUdfSasCode.append(outVar[i].getName());
                    bufferUdfSasCode.append(")");
                } else {
                    bufferUdfSasCode.append("'");
                    bufferUdfSasCode.append(outVar[i].getName());
                    bufferUdfSasCode.append("=' || '\"' || strip(");
                    bufferUdfSasCode.append(outVar[i].getName());
                    bufferUdfSasCode.append(") ||'\"'" );
                }
                
                // The separator is written only between variables, so the text never ends with a
                // trailing separator.
                if (i < outVar.length - 1) {
                    bufferUdfSasCode.append("|| ';' ||");
                }
            }
        }
        
        String startupCode = modelManagement.getRepository()
                .getStartupCode();
        // INCONN is declared global before the startup code runs, so anything the startup code
        // assigns to it stays visible to the stored program appended at the end.
        buf.append("%GLOBAL INDCONN;\n");
        buf.append(startupCode).append("\n");
        
        buf.append("%GLOBAL _MM_WorkFolder;\n");
        // The user folder goes inside %nrstr without macroQuote; an empty folder from
        // getUserFolder gives %nrstr().
        buf.append("%let _MM_WorkFolder=%nrstr(" + userFolder).append(")");
        buf.append(";\n");
        buf.append("%let _MM_AutoValidate=" + macroQuote(macroValidateFlag)).append(";\n");
        buf.append("%let _MM_KeepUdfOnFailure=" + macroQuote(macroKeepUDFFlag)).append(";\n");
        buf.append("%let _MM_NumObns4Validation=" + macroQuote(size)).append(";\n");
        buf.append("%let _MM_PrintVerbose=" + macroQuote(macroVerboseFlag)).append(";\n");
        buf.append("%let _MM_Protected=" + macroQuote(protectedFlag)).append(";\n");
        buf.append("%let UdfName=" + macroQuote(functionName)).append(";\n");
        // Underscores are removed from the prefix for the macro variable, so "MM_" is passed as
        // "MM".
        buf.append("%let prefix=" + macroQuote(prefix.replace("_", ""))).append(";\n");
        // A closing ';' is added to the expression before quoting, so the stored program receives
        // a complete statement.
        buf.append("%let UdfSasCode =" + macroQuote(bufferUdfSasCode.toString() + ";")).append(";\n");
        buf.append("%let Server=" + macroQuote(mmserver)).append(";\n");
        // The user and password statements turn source echo off around the password line; see
        // genUserPasswordStatements.
        buf.append(genUserPasswordStatements(user, dbParameters.get("password")));
        buf.append("%let Database=" + macroQuote(databaseName)).append(";\n");
        buf.append("%let Schema=" + macroQuote(schema)).append(";\n");
        buf.append("%let dbType=" + macroQuote(dbType)).append(";\n");
        buf.append("%let mm_serverUserID=" + macroQuote(serverUserID)).append(";\n");
        buf.append("%let mm_initwait=" + macroQuote(initWaitTime)).append(";\n");
        buf.append("%let mm_ftptimeout=" + macroQuote(ftpTimeout)).append(";\n");
        buf.append("%let mm_compileDB=" + macroQuote(compileDB)).append(";\n");
        buf.append("%let mm_jazlibDB=" + macroQuote(jazlibDB)).append(";\n");
        
        //get training table and its library name
        String trainds=dbParameters.get("trainTable");
        // An empty or missing training table still defines _MM_TrainDS, as empty text, so the
        // stored program can test it.
        if (trainds != null && trainds.length() > 0) {
         buf.append(modelManagement.generateDataMacroCode(trainds, "_MM_TrainDS", "_MM_TrainLib"));
         buf.append("\n");         
        } else { 
        	buf.append("%let _MM_TrainDS =;\n"); 
        }
               
        VersionInterface version = model.findParentVersion();
        // ResourceUrl is defined only when the model belongs to a version; otherwise the macro
        // variable is not set at all.
        if (version != null) {
            buf.append("%let ResourceUrl =%NRSTR( ");
            buf.append(version.getResourceFolder().getEntityURL());
            buf.append(");\n");
        }
        
        // Project input variables are used only for a project-level publish whose isModel value is
        // not "Y"; the isModel key must be present because equalsIgnoreCase is called on it.
        if(!isUsingModelInput.equalsIgnoreCase("Y") && isProjectLevel ) {
            //use projects input var
            buf.append(Utility.getWebdavFileStatement(project, "inXml", "inputvar.xml", false, false));
        } else {
            //use model input var
            buf.append(Utility.getWebdavFileStatement(model, "inXml", "inputvar.xml", false, false));
        }
        
        if(!isProjectLevel) {
            //if we are publish model
            buf.append(Utility.getWebdavFileStatement(model, "outXml", "outputvar.xml", false, false));
        } else {
            //when we are publishing project level
            buf.append(Utility.getWebdavFileStatement(project, "outXml", "outputvar.xml", false, false));
        }
        
        // The sample SQL file is always taken from the published-model folder, at both levels.
        buf.append(Utility.getWebdavFileStatement(publishedModelFolder, "sSql", "SampleSQL.txt", false, false));
        buf.append(Utility.getWebdavFileStatement(model, "score", "score.sas", false, false));
        // The post code fileref is defined only when the model has post code, so the stored
        // program must handle its absence.
        if (model.getModelPostCodeAsStream() != null) {
                buf.append(Utility.getWebdavFileStatement(model, "postcode", "smmpostcode.sas", false, false));
        }
        
        //tranxml could be model level or project level, depends on publishing target, model or project
        if(isProjectLevel) {
            // The scoring XML and the UDF code file follow the publish level: the published-model
            // folder for a project, the model for a single model.
            buf.append(Utility.getWebdavFileStatement(publishedModelFolder, "tranXml", "Score.xml", false, false));
        }
        else {
            buf.append(Utility.getWebdavFileStatement(model, "tranXml", "Score.xml", false, false));            
        }
        
        
        if(isProjectLevel) {
            buf.append(Utility.getWebdavFileStatement(publishedModelFolder, "UDFCode", udfName+".sas", false, false));
        }
        else {
            buf.append(Utility.getWebdavFileStatement(model, "UDFCode", udfName+".sas", false, false));
        }
        
        // The stored program is appended last so that it runs after every macro variable and
        // fileref above has been defined.
        buf.append(modelManagement.loadFileFromAP("UdfPublish.sas"));
        MMFolderInterface targetFolder = model;
        if(isProjectLevel) {
            targetFolder = publishedModelFolder;
        }
        // The copy saved as UDFCode.sas is masked, while the executor receives the unmasked text
        // that holds the real password.
        targetFolder.addTextFile(new ReaderAdapter(new StringReader(maskPassword(buf.toString()))), "UDFCode.sas", true);
        ExecutionResults results = getExecutor().execute(buf.toString(), true);
        String isValidated = "T";
        // Only an exact "N" marks the result as not validated; the validation check further down
        // compares "Y" ignoring case.
        if(macroValidateFlag.equals("N")) {
            isValidated = "F";
        }
        
        /* UDF scoring results metadata publish during model publish */ 
        
        String metadataError = "";
        
        // The database metadata step runs only when the option is enabled and the run had no
        // error. The schema falls back to the user name when it is empty, and it is set on
        // UpdateService before the instance is created. Any Throwable is logged and its message
        // kept as metadataError instead of failing the publish.
        if (modelManagement.isMetadatUsedWhenPublishScoring() && !results.hasSASError()) {
              try {
        	    if (schema == null || schema.equals("")) {
        		  schema = user;
        	    }
                UpdateService.setDBSchema(schema);
        	    
                ExportedProject currentProject = modelManagement.getCurrentProjectModelInfo(project, model, protectedFlag, isValidated);
        	    
                UpdateService udfProcess = new UpdateService(udfName4Database, 
                                                             currentProject, 
                                                             isProjectLevel, 
                                                             dbType, 
                                                             user, 
                                                             dbParameters.get("password"), 
                                                             databaseName, 
                                                             server);
                                          
                udfProcess.postUDFProcess(dbType, project, model, publishedModelFolder);
        	    
        	  } catch (Throwable e ) {
        	    logger.error(Utility.getStackTrace(e));
        	    metadataError = e.getLocalizedMessage(); 
        	  }
        }
        
        // Without a metadata error, addOutputAndLog stores the output and log and also leaves the
        // password-masked log in results.
        if (metadataError.equals("")) {
            addOutputAndLog(publishedModelFolder, model, results, dbParameters.get("password"), isProjectLevel);
        } else {
            // The metadata error is appended only to the stored log. The previous log text is
            // restored afterwards, masked as addOutputAndLog masks it, so return-code parsing does
            // not see the error.
            String log = results.getSASLog();
            results.setSASLog(log + "\n " + metadataError);
            addOutputAndLog(publishedModelFolder, model, results, dbParameters.get("password"), isProjectLevel);
            String password = dbParameters.get("password");
            results.setSASLog(password == null || password.isEmpty() ? log : log.replace(password, "XXXXXXXX"));
        }
        
        // From here the log is the masked copy held in results, so the tags parsed below are read
        // from masked text.
        String log = results.getSASLog();
        // the last PUBERRCODE found in the log is used
        String rc = "";
        // \b requires a word boundary before the tag, and \d takes a single digit, so
        // "PUBERRCODE=12" yields "1"; with "PUBERRCODE=3" and later "PUBERRCODE=0", rc ends as
        // "0".
        String regExpression = "\\bPUBERRCODE=\\d";
        Pattern pattern = Pattern.compile(regExpression);
        Matcher matcher = pattern.matcher(log);
        while(matcher.find()) {
            String match = matcher.group();
            rc = match.replace("PUBERRCODE=", "");
        }
            
        String msgError = "";
        String msg = "";
        
        String returnCodeMsg = "";
        // When the log has no code, the error message is prepared here and rc becomes "6"; case 6
        // below leaves this message in place, so it is the one recorded.
        if(rc == null || rc.equals("")) { //No return code found, giving 6
            returnCodeMsg = RB.getStringResource("publish.returncode.missing.txt");
            
            msgError = Message.format(RB.getResources(), "publish.error.teradata.fmt.txt", 
                    project.getName() + "(" + 
                    project.getEntityURL() + ")", user +"(" + databaseName +")", returnCodeMsg);
            rc = "6";
        }
            
        // A validation result of "OK" makes the publish succeed even when the log reported a
        // different code.
        if (macroValidateFlag.equalsIgnoreCase("Y")) {
            String validationResult=getValueFromLog(log, "PUB_VALIDATION=", "\n");

            if ("OK".equalsIgnoreCase(validationResult)) {
                rc = "0";
                
                // validation passed, so the SAS error flag is cleared
                results.setHasSASErrorFlag(false);
            }
        }

        // rc is a single digit or "6" at this point, so parsing cannot fail.
        int returnInt = Integer.parseInt(rc);
    
        // Code 0 puts the success text in msg. Codes 1 to 5 and any other digit put their text in
        // msgError, and 6 keeps the missing-code message. Only msg is used on the success path and
        // only msgError on the failure path.
        switch (returnInt) {
            case 0:
                returnCodeMsg = RB.getStringResource("publish.returncode.0.txt");
                    
                msg = Message.format(RB.getResources(), "publish.info.teradata.fmt.txt", 
                        project.getName() + "(" + 
                            project.getEntityURL() + ")", user +"(" + databaseName +")", returnCodeMsg);
                break;
            case 1:
                returnCodeMsg = RB.getStringResource("publish.returncode.1.txt");
                    
                msgError = Message.format(RB.getResources(), "publish.info.teradata.fmt.txt", 
                        project.getName() + "(" + 
                            project.getEntityURL() + ")", user +"(" + databaseName +")", returnCodeMsg);
                break;
    
            case 2:
                returnCodeMsg = RB.getStringResource("publish.returncode.2.txt");
                    
                msgError = Message.format(RB.getResources(), "publish.info.teradata.fmt.txt", 
                        project.getName() + "(" + 
                            project.getEntityURL() + ")", user +"(" + databaseName +")", returnCodeMsg);
                break;
            case 3:
                returnCodeMsg = RB.getStringResource("publish.returncode.3.txt");
                    
                msgError = Message.format(RB.getResources(), "publish.info.teradata.fmt.txt", 
                        project.getName() + "(" + 
                            project.getEntityURL() + ")", user +"(" + databaseName +")", returnCodeMsg);
                break;
                    
            case 4:
                returnCodeMsg = RB.getStringResource("publish.returncode.4.txt");
                    
                msgError = Message.format(RB.getResources(), "publish.info.teradata.fmt.txt", 
                        project.getName() + "(" + 
                            project.getEntityURL() + ")", user +"(" + databaseName +")", returnCodeMsg);
                break;
                    
            case 5:
                returnCodeMsg = RB.getStringResource("publish.returncode.5.txt");
                    
                msgError = Message.format(RB.getResources(), "publish.info.teradata.fmt.txt", 
                        project.getName() + "(" + 
                            project.getEntityURL() + ")", user +"(" + databaseName +")", returnCodeMsg);
                break;
            case 6:
                break;
                            
            default:
                returnCodeMsg = RB.getStringResource("publish.returncode.invalid.txt");
                    
                msgError = Message.format(RB.getResources(), "publish.info.teradata.fmt.txt", 
                        project.getName() + "(" + 
                            project.getEntityURL() + ")", user +"(" + databaseName +")", returnCodeMsg);
                break;
        }
        
        // Return codes cannot be negative here, so only code 0 takes the success branch.
        if(returnInt <= 0 && !rc.equals("")) {
            if(isProjectLevel) {
                // On success the function name and prefix are saved as user attributes, on the
                // project for a project-level publish and on the model for a model publish, so
                // later steps can find the published function.
                userAttrs = new HashMap<String, String>();
                userAttrs.put("ScoringFunctionName",functionName) ;
                project.setMMUserAttributes(userAttrs);
                userAttrs.put("ScoringFunctionPrefix",prefix) ;
                project.setMMUserAttributes(userAttrs);
                project.update();
            }
            else {
                userAttrs = new HashMap<String, String>();
                userAttrs.put("ScoringFunctionName",functionName);
                project.setMMUserAttributes(userAttrs);
                userAttrs.put("ScoringFunctionPrefix", prefix);
                model.setMMUserAttributes(userAttrs);
                model.update();
            }
            
            // The returned log starts with a dashed line, the return-code message and another
            // dashed line, the same framing that getLogWithReturnCode builds.
            StringBuffer sbuffer = new StringBuffer();
            sbuffer.append("-------------------------------------------------------------------------");
            sbuffer.append(returnCodeMsg);
            sbuffer.append("-------------------------------------------------------------------------");
            sbuffer.append(log);
            log = sbuffer.toString();
            
            String op=RB.getStringResource("publish.txt");
            String auditname = "";
            
            if(isProjectLevel) {
                project.addHistory(op, msg);
                auditname = project.getName();
            }
            else {
                model.addHistory(op, msg);
                auditname = model.getName();
            }
            
            // The audit record is written under the project name for a project-level publish and
            // under the model name otherwise.
            addAuditRecorder(auditname, op, msg, 
                AuditableAction.PUBLISH.toString());
           
            results.setSASLog(log);
            
            return results;
        } else {
            String op=RB.getStringResource("publish.txt");
            String auditname = "";
            
            if(isProjectLevel) {
                project.addHistory(op, msgError);
                auditname = project.getName();
            }
            else {
                model.addHistory(op, msgError);
                auditname = model.getName();
            }
            
            addAuditRecorder(auditname, op, msgError, 
                AuditableAction.PUBLISH.toString());
            
            // The failure carries the decorated log in the exception instead of returning the
            // results.
            StringBuffer sbuffer = new StringBuffer();
            sbuffer.append("-------------------------------------------------------------------------");
            sbuffer.append(returnCodeMsg);
            sbuffer.append("-------------------------------------------------------------------------");
            sbuffer.append(log);
            
            throw new UDFPublishException(sbuffer.toString());
        }
    }
    
    /**
     * Publishes a model or a project into a database model table. The program is built from %let
     * statements, file references and the stored EPPublish.sas program. The run succeeds only when
     * it has no SAS or workspace error and the log holds no EP_PUBERR value. On success
     * ModelNameForEP is saved as a user attribute; on failure UDFPublishException carries the
     * log's error text or a generic message. History and audit are written in both cases.
     */
    public synchronized ExecutionResults publishEP(String projectUUID,
            String modelUUID, boolean isProjectLevel, String dbType,
            Map<String, String> dbParameters, PublishedModelInterface publishedModelFolder)
        throws RemoteException, ServiceException, UDFPublishException{
        ProjectInterface project = (ProjectInterface) modelManagement.getOBjectByUUID(projectUUID);
        String macroValidateFlag = "N";
        String macroKeepUDFFlag = "N";
        String macroVerboseFlag = "N";
        String modelName = "";
        String size = "100";
        String user = "";
        String databaseName = "";
        String isModel = "";
        String mmserver = "";
        // A missing schema becomes empty text so that the Schema macro variable is always defined.
        String schema = dbParameters.get("schema");
        if (schema == null) schema = "";
        String notes = "";
    
        String userFolder = getUserFolder();
        
        macroValidateFlag = dbParameters.get("validate");
        macroKeepUDFFlag = dbParameters.get("keep");
        macroVerboseFlag = dbParameters.get("verbose");
        modelName = dbParameters.get("ModelNameForEP");
        notes = dbParameters.get("notes");
        if (notes == null) notes = "";
        // Single quotes become double quotes because the notes are placed inside a single-quoted
        // literal below: "it's" becomes it"s.
        notes = notes.replace("'", "\"");
        isModel = dbParameters.get("isModel");
        
        // The sample size is read only when validation is on; otherwise the default "100" is
        // passed. The validate key must be present.
        if (macroValidateFlag.equalsIgnoreCase("Y")) {
          size = dbParameters.get("size");
        }

        // getServerName drops any ":port" suffix, so "dbhost:1025" gives "dbhost".
        mmserver = getServerName(dbParameters.get("server"));
        user = dbParameters.get("user");
        databaseName = dbParameters.get("databaseName");
    
        if (project == null) {
            throw new IllegalArgumentException(RB.getStringResource("rmmi.must.be.project.interface.txt"));
        }
    
        AnalyticalModelInterface model = (AnalyticalModelInterface) modelManagement.getOBjectByUUID(modelUUID);
    
        if (model.getScoreCodeType().equalsIgnoreCase("SAS Program")) {
          throw new InformationException(RB.getStringResource("publish.info.sasprogrammodel.txt"));
        }
        
        // Resolved before the code is built; a configuration failure ends the publish as a
        // ServiceException.
        String modelTable = getModelTable();
        String startupCode = modelManagement.getRepository().getStartupCode();
    
        StringBuffer buf = new StringBuffer();
        buf.append("%GLOBAL INDCONN;\n");
        buf.append(startupCode).append("\n");
        buf.append("%GLOBAL _MM_WorkFolder;\n");
        buf.append("%let _MM_WorkFolder=%nrstr(" + userFolder).append(")");
        buf.append(";\n");
        buf.append("%let _MM_AutoValidate=" + macroQuote(macroValidateFlag)).append(";\n");
        buf.append("%let _MM_KeepOnFailure=" + macroQuote(macroKeepUDFFlag)).append(";\n");
        buf.append("%let _MM_NumObns4Validation=" + macroQuote(size)).append(";\n");
        buf.append("%let _MM_PrintVerbose=" + macroQuote(macroVerboseFlag)).append(";\n");
        buf.append("%let ModelName4EP=" + macroQuote(modelName)).append(";\n");
        // The table name is one of the two constants and is written without quoting.
        buf.append("%let ModelTable=" + modelTable).append(";\n");
        // The UUID is wrapped in single quotes before quoting, so the stored program receives a
        // quoted literal.
        buf.append("%let uuid=" + macroQuote("'" + modelUUID + "'")).append(";\n");
        buf.append("%let Server=" + macroQuote(mmserver)).append(";\n");
        // For Teradata the auth statement comes first; in a Kerberos environment the user becomes
        // "@KRB5" with a fixed placeholder password instead of the supplied credentials.
        if ("Teradata".equalsIgnoreCase(dbType)) {
          buf.append(getTeradataAuthStatement());
          if (Utility.iskerberizedForTeradataEnv())
              buf.append(genUserPasswordStatements("@KRB5", "anyPassword"));
          else
              buf.append(genUserPasswordStatements(user, dbParameters.get("password")));
        } else {
          buf.append(genUserPasswordStatements(user, dbParameters.get("password")));
        }
        // For SAPHana a numeric port sets ServerPort and leaves Database blank: "host:30015" gives
        // ServerPort=30015. Without a valid port, ServerPort is blank and Database takes the
        // parameter.
        if ("SAPHana".equalsIgnoreCase(dbType)) {
            String mmport = getServerPort(dbParameters.get("server"));
            if (mmport != null) {
                buf.append("%let ServerPort=" + mmport).append(";\n");
                buf.append("%let Database= ;\n");
            } else {
                buf.append("%let ServerPort= ;\n");
                buf.append("%let Database=" + macroQuote(databaseName)).append(";\n");
            }
        } else {
            buf.append("%let Database=" + macroQuote(databaseName)).append(";\n");
        }
        buf.append("%let Schema=" + macroQuote(schema)).append(";\n");
        buf.append("%let dbType=" + macroQuote(dbType)).append(";\n");
        buf.append("%let notes=").append(macroQuote("'" + notes + "'"));
        buf.append(";\n");
        
        //get training table and its library name
        String trainds = dbParameters.get("trainTable");
        
        if (trainds != null && trainds.length() > 0) {
         buf.append(modelManagement.generateDataMacroCode(trainds, "_MM_TrainDS", "_MM_TrainLib"));
         buf.append("\n");         
        } else { 
          buf.append("%let _MM_TrainDS =;\n"); 
        }
        
        VersionInterface version = model.findParentVersion();
        if (version != null) {
          buf.append("%let ResourceUrl =%NRSTR( ");
          buf.append(version.getResourceFolder().getEntityURL());
          buf.append(");\n");
        }
        
        if (!isModel.equalsIgnoreCase("Y") && isProjectLevel) {
          // Use project input variables.
          buf.append(Utility.getWebdavFileStatement(project, "inXml", "inputvar.xml", false, false));
        } else {
          // Use model input variables.
          buf.append(Utility.getWebdavFileStatement(model, "inXml", "inputvar.xml", false, false));
        }
        
        if(!isProjectLevel) {
          // If we are publishing a single model.
          buf.append(Utility.getWebdavFileStatement(model, "outXml", "outputvar.xml", false, false));
        } else {
          // If we are publishing the project.
          buf.append(Utility.getWebdavFileStatement(project, "outXml", "outputvar.xml", false, false));
        }
    
        // Models stored as an analytic store also need the store file and its loader program.
        if ("AnalyticStore".equalsIgnoreCase(model.getScoreCodeType())) {
          buf.append(Utility.getWebdavFileStatement(model, "scoreAst", "score.sasast", false, false));
          buf.append(Utility.getWebdavFileStatement(model, "aStore", "aStore.sas", false, false));
        }
        buf.append(Utility.getWebdavFileStatement(publishedModelFolder, "sSql", "SampleSQL.txt", false, false));
        buf.append(Utility.getWebdavFileStatement(model, "score", "score.sas", false, false));
        if (model.getModelPostCodeAsStream() != null) {
          buf.append(Utility.getWebdavFileStatement(model, "postcode", "smmpostcode.sas", false, false));
        }
    
        buf.append(modelManagement.loadFileFromAP("EPPublish.sas"));
        // Only the masked program text is written to the debug log.
        logger.debug("Generated Code = " + maskPassword(buf.toString()));
        MMFolderInterface targetFolder = model;
        if (isProjectLevel) {
            targetFolder = publishedModelFolder;
        }
        targetFolder.addTextFile(new ReaderAdapter(new StringReader(maskPassword(buf.toString()))), "EPCode.sas", true);
        ExecutionResults results = getExecutor().execute(buf.toString(), true);
        // Output and log go to the published-model folder or to the model, and the password is
        // masked before the log is parsed below.
        addOutputAndLog(publishedModelFolder, model, results, dbParameters.get("password"), isProjectLevel);
    
        String log = results.getSASLog();
        // Returns null when the log has no EP_PUBERR tag, and null is what counts as success
        // below.
        String msgError = getValueFromLog(log, "EP_PUBERR=", "\n");
        if (msgError != null  && msgError.startsWith("&_EP_ERRTXT;")) {
          msgError = null; // unresolved error text macro, not a real error message
        }
    
        String op = RB.getStringResource("publish.txt");
    
        // The project is refreshed before its attributes are set, so the update starts from the
        // repository's current state; the model also gets the attribute only for a model-level
        // publish.
        if (!results.hasSASError() && !results.hasWorkspaceError() && msgError == null) {
          msgError = MessageFormat.format(RB.getStringResource("publish.ep.success.fmt.txt"), modelName, databaseName);
          // Set the token.
          HashMap<String, String> userAttrs = new HashMap<String, String>();
          userAttrs.put("ModelNameForEP", modelName);
          project.refresh();
          project.setMMUserAttributes(userAttrs);
          project.update();
          if (!isProjectLevel) {
            model.setMMUserAttributes(userAttrs);
            model.update();
          }
          addHistory(project, model, msgError, isProjectLevel);
          addAuditRecorder(modelName + " : " + databaseName, op, msgError, AuditableAction.PUBLISH.toString());
          return results;
        } else {
          // A SAS or workspace error without an EP_PUBERR text falls back to a generic message
          // naming the model and database.
          if (msgError == null) {
              msgError = MessageFormat.format(RB.getStringResource("publish.ep.error.fmt.txt"), modelName, databaseName);
          }
          addHistory(project, model, msgError, isProjectLevel);
          addAuditRecorder(modelName + " : " + databaseName, op, msgError, AuditableAction.PUBLISH.toString());
          throw new UDFPublishException(msgError);
        }
    }

    /**
     * Saves a run's listing as ScoringResults.lst and its log as ScoringResults.log in the
     * published-model folder for a project-level publish, or on the model otherwise. The masked
     * log is also written back into results, so callers parse and return the masked text. A null
     * results object is ignored, and a null output or log skips only that file.
     */
    private void addOutputAndLog(PublishedModelInterface publishedModelFolder,
            AnalyticalModelInterface model, ExecutionResults results, String password,
            boolean isProjectLevel) throws RemoteException, ServiceException {
        if (results == null) return;
        
        String output = results.getSASOutput();
        if (output != null) {
            if(isProjectLevel) {
                publishedModelFolder.addTextFile(new ReaderAdapter(
                    new StringReader(output)), "ScoringResults.lst", true);
            }
            else {
                model.addTextFile(new ReaderAdapter(
                    new StringReader(output)), "ScoringResults.lst", true);
            }
        }

        String log = results.getSASLog();
        if (log != null) {
        	// Each occurrence of the password becomes XXXXXXXX. An empty password is skipped
        	// because replacing an empty string would insert the mask between every character of
        	// the log.
        	if (password != null && !password.isEmpty()) {
        		log = log.replace(password, "XXXXXXXX");
        	}
        	results.setSASLog(log);
            if(isProjectLevel) {
                publishedModelFolder.addTextFile(new ReaderAdapter(
                    new StringReader(log)), "ScoringResults.log", true);
            }
            else {
                model.addTextFile(new ReaderAdapter(
                    new StringReader(log)), "ScoringResults.log", true);
            }
        }
    }
    
    /**
     * Refreshes the project or the model before adding the history entry, so the entry is appended
     * to current state instead of a stale copy.
     */
    private void addHistory(ProjectInterface project, AnalyticalModelInterface model, final String msg,
            boolean isProjectLevel)
                throws RemoteException, ServiceException {
            if(isProjectLevel) {
                project.refresh();
                project.addHistory(RB.getStringResource("publish.txt"), msg);
            } 
            else {
                model.refresh();
                model.addHistory(RB.getStringResource("publish.txt"), msg);
            }
    }
    
    /**
     * Frames a log with a dashed line, the return-code message and another dashed line; for
     * example "rc 0" gives the dashes, then "rc 0", then the dashes, then the log.
     */
    private String getLogWithReturnCode(String log, String returnCodeMsg) {
        StringBuffer sbuffer = new StringBuffer();
        sbuffer.append("-------------------------------------------------------------------------");
        sbuffer.append(returnCodeMsg);
        sbuffer.append("-------------------------------------------------------------------------");
        sbuffer.append(log);
        return sbuffer.toString();
    }
    
    /**
     * Returns the digit after the last PUBERRCODE= tag, or 6 when no tag is found; "PUBERRCODE=4"
     * gives 4, and a log without the tag gives 6.
     */
    private int getPublishReturnCode(final String log) {
        // the last PUBERRCODE found in the log is used
        String rc = "";
        String regExpression = "\\bPUBERRCODE=\\d";
        Pattern pattern = Pattern.compile(regExpression);
        Matcher matcher = pattern.matcher(log);
        while(matcher.find()) {
            String match = matcher.group();
            rc = match.replace("PUBERRCODE=", "");
        }
        if(rc == null || rc.equals("")) { //No return code found, giving 6
            rc = "6";
        }
        return Integer.parseInt(rc);
    }
    
    /**
     * Adds a Column and an AnalyticColumn to the table for each variable left in the map. Both are
     * created in the repository named by the part of the table's FQID before its first '.', and
     * the analytic column carries the variable's measurement level. The table is written after
     * each variable. Any failure is rethrown unchecked.
     */
    private synchronized void addProjectVariable(RelationalTable relationTable, 
            Map<String, Variable> differentMap, MdFactory factory, MdObjectStore store) {
        try {
            Set<String> differentSet = differentMap.keySet();
            Iterator<String> iterator = differentSet.iterator();
            String variableLevel = null;
            // The FQID must contain a '.', because the repository part is cut at the first one.
            String reposFQID = relationTable.getFQID();
            String shortReposID = reposFQID.substring(0, reposFQID.indexOf("."));
            Variable variable = null;
            String variableName = null;
            Column column = null;
            AnalyticColumn analyticColumn = null;

            while (iterator.hasNext()) {
                variableName = iterator.next();
                variable = differentMap.get(variableName);
                variableLevel = variable.getMeasurement();

                column = (Column) factory.createComplexMetadataObject(store, null,
                        variableName, "Column", shortReposID);
                column.setPublicType("Column");
                column.setUsageVersion(1E06);
                column.setColumnName(variableName);
                column.setSASColumnName(variableName);
                column.setDesc(variable.getDescription());
                column.setSASColumnType(variable.getType());
                // The new column must be attached to the table before its analytic column is added
                // and the table is written.
                relationTable.getColumns().add(column);

                analyticColumn = (AnalyticColumn) factory.createComplexMetadataObject(
                        store, null, variableName, "AnalyticColumn", shortReposID);
                analyticColumn.setName(variableName);
                analyticColumn.setLevel(variableLevel);
                column.getAnalyticColumns().add(analyticColumn);
                relationTable.updateMetadataAll();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Maps each variable name to its variable; when two variables share a name, the later one
     * wins. The array must not be null.
     */
    private synchronized Map<String, Variable> createDifferentMap(Variable[] projectVariables) {
        Map<String, Variable> differentMap = new HashMap<String, Variable>();
        Variable variable = null;
        String variableName = null;

        for (int i = 0; i < projectVariables.length; i++) {
            variable = projectVariables[i];
            variableName = variable.getName();
            differentMap.put(variableName, variable);
        }
        return differentMap;
    }
    
    /**
     * Builds the libname and filename statements that a template-based model needs. The template
     * is found by name. A lib statement is added when the template names a libref, and one
     * filename statement is added for each template fileref whose file exists in the model.
     * Statements follow the map's iteration order.
     */
    private String generatePMMLmodelPreCode(String templateName, AnalyticalModelInterface model) 
    throws RemoteException, ServiceException, ModelValidationException, IOException {
        StringBuffer buf = new StringBuffer();
        ModelTemplate modelTemplate = null;
        
        modelTemplate = templateManager.getModelTemplateByName(templateName);
        
        // getting lib statement
        String libName = modelTemplate.getLibRef();
        if(libName != null && libName.trim().length() > 0) {
            buf.append(Utility.getWebdavLibStatement(model, libName, false, false));
        }

        //getting filename statement
        
        Map<String, String> fileRefs = null;
        
        if(modelTemplate != null) 
            fileRefs = modelTemplate.getFileRefs();

        for(String fileRef : fileRefs.keySet()) {
            String fileName = fileRefs.get(fileRef);
            //check if the file exists in the model or not
            if(model.getItem(fileName) != null) {
                if (fileRef != null && fileRef.trim().length() > 0) {
                    buf.append(Utility.getWebdavFileStatement(model, 
                            fileRef, fileName, false, false));
                }
            }
        }

        return buf.toString();
    }

    /**
     * Builds the name=value text passed to package_begin. Caller entries come first unquoted, then
     * model="name". Analytical models add quoted attributes, the variable map and the target name,
     * followed by the object's user attributes and its keywords. For example {a=1} and model M
     * start as a=1  model="M", with two spaces because each entry and the model part each add one.
     */
    private String getNameValues(Map nameValues, MMFolderInterface model) throws ServiceException,
            RemoteException {
        StringBuffer buf = new StringBuffer();
        Set keys = null;
        Iterator iterator = null;
        if (nameValues != null) {
            keys = nameValues.keySet();
            iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                buf.append(key);
                buf.append("=");
                buf.append(nameValues.get(key));
                buf.append(" ");
            }
        }
        buf.append(" ");
        buf.append("model=\"");
        buf.append(model.getName());
        buf.append("\" ");
        
        if (model instanceof AnalyticalModelInterface) {
            // Add pmml mining info.
             AnalyticalModelInterface analyticalModel = (AnalyticalModelInterface)model;
             buf.append("Repository=\"" + analyticalModel.getRepository().getUrl() + "\" ");
             // An analytical model must belong to a version and a project here, because both are
             // dereferenced.
             buf.append("VersionName=\"" + analyticalModel.findParentVersion().getName() + "\" ");
             buf.append("ModelName=\"" + analyticalModel.getName() + "\" ");
             buf.append("ProjectPath=\"" + analyticalModel.findParentProject().getEntityURL() + "\" ");
             buf.append("ProjectUUID=\"" + analyticalModel.findParentProject().getGUID() + "\" ");
             buf.append("ModelUUID=\"" + analyticalModel.getGUID() + "\" ");
             // ModelProductionTimestamp and Subject are always written empty.
             buf.append("ModelProductionTimestamp=\"\" ");
             buf.append("IsChampionModel=\"" + analyticalModel.isChampion() + "\" ");
             buf.append("ModelTool=\"" + analyticalModel.getModelTool() + "\" ");
             String modeler= analyticalModel.getMMAttribute("Modeler");
             if(modeler!=null){
               buf.append("Modeller=\"" + modeler + "\" ");
             }
             else{
               buf.append("Modeller=\"\" ");
             }
             
             buf.append("Subject=\"\" ");
             buf.append("ScoreCodeType=\"" + analyticalModel.getScoreCodeType() + "\" ");
             buf.append("MiningFunction=\"" + analyticalModel.getModelFunction() + "\" ");
             buf.append("Algorithm=\"" + analyticalModel.getModelAlgorithm() + "\" ");
             if (analyticalModel instanceof PredictionModelInterface) {
                  Variable[] targets = ((PredictionModelInterface) analyticalModel).getTarget();
                  if (targets != null && targets.length > 0) {
                       // Only the first target variable is written, and only for prediction models
                       // that have targets.
                       buf.append("TargetName=\"" + targets[0].getName() + "\" ");    
                        }
                  }
             buf.append("WhoPublished=\"" + getUserSessionFactory().getLocalUser()
            .getPerson().getDisplayName() + "\" ");
             Date date =  new Date(System.currentTimeMillis());
             // The current time is converted by SASDateTimeFormat and written with
             // Double.toString.
             double sasDate = SASDateTimeFormat.javaDateToSASDateTime(date.getTime());
             
             buf.append("WhenPublished=\"" + Double.toString(sasDate) + "\" ");
             Map<String, String> varMap = analyticalModel.getModelProjectVarMap();
             boolean needMap = true;
             
             // Only pairs with non-blank values are written, and the attribute is opened only on
             // the first one: {a=x, b=""} gives ModelProjectVarMap="a eq x; ". When every value is
             // blank the attribute is omitted.
             if (varMap != null) {
                  Set<String> keySet = varMap.keySet();
                  Iterator<String> varMapIterator = keySet.iterator();
                  while (varMapIterator.hasNext()) {
                      String key = varMapIterator.next();
                      String value = varMap.get(key);
                      if (value != null && value.trim().length() > 0) {
                              if (needMap) {
                                  buf.append("ModelProjectVarMap=\"");
                                  needMap = false;
                              }
                              buf.append(key);
                              buf.append(" eq ");	// need "eq" here 
                              buf.append(value);
                              buf.append("; ");	// Need ";" here
                          }
                       }
                  if (!needMap) buf.append("\" ");
                   }
                }
        // User attribute values are quoted, but their keys are written as they are; the map must
        // not be null.
        Map<String, String> userAttrs = model.getMMUserAttributes();
        keys = userAttrs.keySet();
        iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            buf.append(key);
            buf.append("=\"");
            buf.append(userAttrs.get(key));
            buf.append("\" ");
        }
        // Keywords are appended bare, separated by spaces.
        List list = model.getKeywords();
        iterator = list.iterator();
        while (iterator.hasNext()) {
            buf.append(iterator.next());
            buf.append(" ");
        }

        return buf.toString();
    }

    /**
     * Drops the Function, Algorithm and Tool entries and renames Modeler to Developer before
     * writing the rest as extensions. The caller's map is changed. A missing Modeler leaves
     * Developer null, which addOMRExtensions then skips.
     */
    private void addOMRProperties(MetadataInterface regModel, Map props)
        throws ServiceException, RemoteException {
        //delete unknown props
        props.remove("Function");
        props.remove("Algorithm");
        props.remove("Tool");
        
        //remap props
        String modeler = (String)props.get("Modeler");
        props.put("Developer", modeler);
        props.remove("Modeler");
        
        addOMRExtensions(regModel, props);
    }
    
    /**
     * Writes each non-empty entry as an extension. An existing extension with the same name gets
     * the new value; otherwise a new extension is added. All changes are saved by one update at
     * the end. Null or empty values are skipped, so they never clear an existing extension.
     */
    private void addOMRExtensions(MetadataInterface regModel, Map userProps)
            throws ServiceException, RemoteException {
         List<ExtensionInterface> extensions = regModel.getExtensions();
         Iterator<ExtensionInterface> extIterator = null;
         if (userProps != null) {
                Set keys = userProps.keySet();
                Iterator iterator = keys.iterator();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object o = userProps.get(key);
                    String value = "";
                    if (o != null) {
                        if (o instanceof String)
                            value = (String) o;
                        else
                            value = o.toString();
                    }
                    // Null and empty values both skip the key, leaving any earlier value of that
                    // extension unchanged.
                    if((value != null && value.length() < 1) || value == null) {
                        continue;
                    }

                    // Check to see if key already exists
                    boolean found = false;
                    // The extension list is read once before the loop, so extensions added during
                    // this call are not searched; map keys are unique, so a key is never added
                    // twice.
                    extIterator = extensions.iterator();
                    while (extIterator.hasNext()) {
                        ExtensionInterface tempExt = extIterator.next();
                        if (key.equals(tempExt.getName())) {
                            found = true;
                            Extension extObj = 
                                (Extension) tempExt.getRepositoryEntity();
                            extObj.setValue(value);
                            break;
                        }
                    }
                    if (!found) regModel.addExtension(key, value, "");
                }
            }
            // save the extension into server
            regModel.update();
      }
         
    /**
     * Matches a table's columns against the variable map. A column whose name is in the map is
     * kept and its name removed from the map; any other column is deleted together with its
     * analytic columns. Columns [A, B] with variables {B, C} delete A, keep B and leave {C} for
     * the caller to add. The loop runs backwards so deleting a column does not shift the ones
     * still to visit.
     */
    private synchronized void deleteMiningResultColumn(RelationalTable relationTable, MetadataInterface registerTask,
            Map<String, Variable> differentMap) {
        try {
            AssociationList columns = relationTable.getColumns();
            Column column = null;
            String columnName = null;
            AnalyticColumn analyticColumn = null;
            Set<String> differentSet = differentMap.keySet();

            for (int j = columns.size() - 1; j >= 0; j--) {
                column = (Column) columns.get(j);
                columnName = column.getColumnName();
                if (differentSet.contains(columnName)) {
                    // Removing from the key-set view also removes the map entry, so the remaining
                    // map holds only variables that still need columns.
                    differentSet.remove(columnName);
                    differentMap.remove(columnName);
                    continue;
                } else {
                    AssociationList analyticColumns = column.getAnalyticColumns();
                    for (int k = analyticColumns.size() - 1; k >= 0; k--) {
                        analyticColumn = (AnalyticColumn) analyticColumns.get(k);
                        if (analyticColumn != null) {
                            analyticColumn.delete();
                        }
                    }
                    column.delete();
                }
            }
            // The owning registered object is written once after all columns are processed.
            registerTask.update();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Copies the entity key, the entity URL and the path of model into extensions of the same
     * names on regModel. Only existing extensions are updated and none are created. The loop stops
     * as soon as all three are found.
     */
    private void updateFixedExtensions(MetadataInterface regModel, MetadataInterface model)
        throws ServiceException, RemoteException {
        /*
         *  EntityKey - UUID with the extension name of “EntityKey”
         *  EntityURL - URL path with the extension name of “EntityURL”
         *  BIPPath   - BIP Path with the extension name of “BIPPath”
         */
        List extensions = regModel.getExtensions();
        Iterator iterator = extensions.iterator();
        boolean foundEntityKey = false;
        boolean foundEntityURL = false;
        boolean foundBIPPath = false;
        while (iterator.hasNext() && (!foundEntityKey || !foundEntityURL || !foundBIPPath)) {
            MetadataInterface ext = (MetadataInterface) iterator.next();
            String name = ext.getName();
            if (name.equals("EntityKey")) {
                Extension extObj = (Extension) ext.getRepositoryEntity();
                extObj.setValue(model.getEntityKey());
                foundEntityKey = true;
                continue;
            }
            if (name.equals("EntityURL")) {
              Extension extObj = (Extension) ext.getRepositoryEntity();
              extObj.setValue(model.getEntityURL());
              foundEntityURL = true;
              continue;
            }
            if (name.equals("BIPPath")) {
                Extension extObj = (Extension) ext.getRepositoryEntity();
                extObj.setValue(model.getPathUrl().toString());
                foundBIPPath = true;
            }
        }
        regModel.update();
    }
    
    /**
     * Registers or refreshes a project's mining result at sbip. An existing object has its columns
     * synced to the project variables, its code replaced by the UDF or score code and its mining
     * attributes updated. A missing object is registered through OMSModelPublisher and then set up
     * with its code type, usage version, key, name and keywords. Both paths then write the
     * project's user properties and the token properties as extensions. A null repository means
     * the foundation repository.
     */
    private synchronized MetadataInterface publishMTToOMR(ProjectInterface project,
            OMIRepositoryInterface repo, boolean udf, String sbip, AnalyticalModelInterface model)
        throws ServiceException, RemoteException {
        UserContextInterface userContext = getUserSessionFactory().getLocalUser();
        InformationServiceInterface info = getInformationService();
        String targetRepoID = "";
        // Both branches take the target repository ID from the repository's default ID; the else
        // branch only substitutes the foundation repository when none was given.
        if (repo != null && repo != modelManagement.getFoundationRepository()) {
            targetRepoID = repo.getDefaultRepositoryId();
        } else {
            if (repo == null) {
                repo = (OMIRepositoryInterface) modelManagement.getFoundationRepository();
            }
            targetRepoID = repo.getDefaultRepositoryId();
        }
        
        boolean needToCreateUdf = false;
        MetadataInterface regTask = null;
        regTask = info.getObjectByPath(userContext, new PathUrl(sbip));
            
        if (regTask != null) {        
        try {
          
            MiningResult result = (MiningResult) regTask.getRepositoryEntity();
            // Columns are synced to the project's current input and output variables before the
            // code is replaced, so both match the same variable set.
            deleteAndUpdateMiningResultColumn(project, regTask);
            
            result.getSourceCodeType();
            TextStore code = (TextStore) result.getSourceCode();
            String newCode = "";
            // The udf flag selects the project's UDF code; otherwise the score code for the given
            // model is stored.
            if(udf) {
                newCode = project.getUDFCodeAsString();
              }
            else {
                newCode = project.getScoreCodeAsString(model);
              }
            code.setStoredText(newCode);
              // Update the publish type
              if(model != null) {
                 String algorithm = model.getModelAlgorithm();
                 String function = model.getModelFunction();
                 String tool = model.getModelTool();
                 String scoreType = model.getScoreCodeType();
                 
                 if (algorithm != null) result.setMiningAlgorithm(algorithm);
                 else result.setMiningAlgorithm("");
                 
                 if (function != null) result.setMiningFunction(function);    
                 else result.setMiningFunction("");
                 
                 if (tool != null) result.setMiningTool(tool);
                 else result.setMiningTool("");
                 
                 if (scoreType != null) result.setSourceCodeType(scoreType);
                 else result.setSourceCodeType("");
             }
                String op = ResourceBundleHandler.getRBString("publish.txt", resourceBundleName);
                
                // finish update, generating message log
                String msg = Message.format(ResourceBundleHandler.getRBString(
                    "publishomr.info.update.fmt.txt", resourceBundleName), 
                    result.getName(), 
                    sbip, 
                    repo.getHost());
                
                project.addHistory(op, msg);
    
                addAuditRecorder(result.getName(), op, msg, 
                        AuditableAction.PUBLISH.toString());
    
                regTask.setName(regTask.getName());
                result.setModelKey(project.getGUID());
                updateFixedExtensions( regTask, project );
                regTask.update();
                regTask.refresh();
             
            } catch (MdException e) {
                throw new ServiceException(e.getLocalizedMessage());
            }
        }
        else {
            // A new registration goes through OMSModelPublisher in the target repository; the
            // returned ID is then resolved to an object for setup.
            OMSModelPublisher publisher = new OMSModelPublisher(modelManagement.
                getIOMI(userContext), targetRepoID);
            String resultID = "";
            if(udf) {
                resultID = publisher.register(project, null, new HashMap(), true, model);
            }
            else {
                resultID = publisher.register(project, null, new HashMap(), false, model);
            }
            
            regTask = modelManagement.getObjectByID(repo, resultID);
        
            // A registration that cannot be resolved skips the setup, but the history and audit
            // below are still written.
            if (regTask != null) {
                MiningResult result = (MiningResult) regTask.getRepositoryEntity(); 
                
                if(!udf) {
                  //normal model tranformation
                  result.setSourceCodeType("Data Step");
                } else {
                    result.setSourceCodeType("Udf");
                }

                // Setting the public type is what makes the object a mining result that later
                // lookups by the mining-result suffix can find.
                result.setPublicType(Constants.MININGRESULTS);
                
                UsageVersion usageVersion = new UsageVersion(1, 0);
                result.setUsageVersion(usageVersion.encode());
                result.setModelKey(project.getGUID());
                
                // UDF registrations are told apart by a suffix: a result named "m" becomes "mUdf"
                // and gets the keyword project GUID + "Udf".
                if(udf) {
                    String mrName = result.getName();
                    result.setName(mrName+"Udf");
                    regTask.addKeyword(project.getGUID()+"Udf");
                } else {
                    regTask.addKeyword(project.getGUID());
                }
                
                if(model != null) {
                 String algorithm = model.getModelAlgorithm();
                 String function = model.getModelFunction();
                 String tool = model.getModelTool();
                 String scoreType = model.getScoreCodeType();
                 
                 if (algorithm != null) result.setMiningAlgorithm(algorithm);
                 else result.setMiningAlgorithm("");
                 
                 if (function != null) result.setMiningFunction(function);    
                 else result.setMiningFunction("");
                 
                 if (tool != null) result.setMiningTool(tool);
                 else result.setMiningTool("");
                 
                 // The model's score type overwrites the "Data Step" or "Udf" value set above
                 // whenever a model is given.
                 if (scoreType != null) result.setSourceCodeType(scoreType);
                 else result.setSourceCodeType("");
                }
                
              // The project gets the registered object's repository ID as a keyword, which links
              // the two; both are then saved and refreshed.
              project.addKeyword(regTask.getReposId());
              regTask.update();
              regTask.refresh();
              project.update();
              project.refresh();
            }

            String msg=Message.format(ResourceBundleHandler.getRBString(
                "publishomr.info.log.fmt.txt", resourceBundleName), 
                project.getEntityKey(), 
                repo.getHost(),
                sbip);

            String op = ResourceBundleHandler.getRBString("publish.txt", resourceBundleName);
            project.addHistory(ResourceBundleHandler.getRBString("publish.txt", resourceBundleName), 
                    msg);
          
            addAuditRecorder(project.getName(), op, msg, 
                AuditableAction.PUBLISH.toString());
        }
        
        String trainTable=null;

        if ( regTask != null ) {
            addOMRExtensions(regTask, project.getUserProperties());
            
            String championOrChallengerModelName = "";
            String modelCodeRevision = "";
            String championOrChallengerModelKey = "";
            String versionName = "";
            
            VersionInterface version = model.findParentVersion();
            // The token values stay empty when the model has no parent version or no score code.
            if (version != null) {
                versionName = version.getName();
                if (model != null) {
                    
                    MMContentInterface scoreCode = model.getScoreCode();
                    if (scoreCode != null) {
                            championOrChallengerModelName = model.getName();
                        List versionNames = scoreCode.getPreviousVersionNames();
                        // A score code with no previous version names gets its version number
                        // raised once so that a revision name exists; the last name is used as the
                        // revision.
                        if (versionNames.size()==0) {
                            scoreCode.increaseVersionNumber();
                            versionNames = scoreCode.getPreviousVersionNames();
                        }
                        modelCodeRevision = (String) versionNames.get(versionNames.size() - 1);
                        championOrChallengerModelKey = model.getGUID();
                        trainTable = model.getDefaultTrainTable(true);
                    }
                }
            }
            //generate token for project and model
            Map<String, Object> propMap = project.getProperties();
            // The token properties are added to the project's property map and then written
            // through addOMRProperties as extensions.
            propMap.put("ModelName", championOrChallengerModelName);
            propMap.put("ModelCodeRevision", modelCodeRevision);
            propMap.put("ModelUUID", championOrChallengerModelKey);
            propMap.put("ProjectName", project.getName());
            propMap.put("ProjectUUID", project.getGUID());
            propMap.put("VersionName", versionName);
            propMap.put("ExportType", "project");
            // A model that is neither champion nor challenger gets no IsChampionModel entry, so an
            // existing extension of that name keeps its value.
            if(model.isChampion()) {
                propMap.put("IsChampionModel", "Y");
            } else if(model.isChallenger()) {
                propMap.put("IsChampionModel", "N");
            }
            
            //put version token
            VersionInterface defaultVersion = project.getDefaultScoringVersion();
            AnalyticalModelInterface championModel = null;

            if(model.isChampion()) {
                propMap.put("ChampionModelUUID", championOrChallengerModelKey);
            } else if(model.isChallenger()) {
                // For a challenger, the champion UUID comes from the default scoring version's
                // champion, which must exist.
                championModel = defaultVersion.getChampionModel();
                propMap.put("ChampionModelUUID", championModel.getGUID());
            }

            // The version GUIDs are compared case-insensitively.
            if(defaultVersion != null 
                    && defaultVersion.getGUID().equalsIgnoreCase(version.getGUID())) {
                propMap.put("IsFromDefaultVersion", "Y");
            } else {
                propMap.put("IsFromDefaultVersion", "N");
            }
            
            if ( trainTable != null ) {
                propMap.put("TrainTable", trainTable);
            } else {
                propMap.put("TrainTable", "");
            }
            
            addOMRProperties(regTask, propMap);
            regTask.refresh();
        }

        return ( regTask );
    }
    
        
    private synchronized MetadataInterface publishToOMR(AnalyticalModelInterface model,
            OMIRepositoryInterface repo, String sbip)
            throws ServiceException, RemoteException {
        UserContextInterface userContext = getUserSessionFactory().getLocalUser();
        InformationServiceInterface info = getInformationService();
        String modelName = "";
        
        // Without a '/' after position 0 the name stays empty, and both paths then set an empty
        // name.
        if (sbip.indexOf('/') > 0) {
            int i = sbip.lastIndexOf('/');
            int j = sbip.lastIndexOf('(');
            modelName = sbip.substring(i+1, j);
        }
        String targetRepoID = "";
        // A null repository is replaced by the foundation repository; the target ID is its default
        // repository ID in every case.
        if (repo != null && repo != modelManagement.getFoundationRepository()) {
            targetRepoID = repo.getDefaultRepositoryId();
        } else {
            if (repo == null) {
                repo = (OMIRepositoryInterface) modelManagement.getFoundationRepository();
            }
            targetRepoID = repo.getDefaultRepositoryId();
        }
        MetadataInterface regModel = info.getObjectByPath(userContext, new PathUrl(sbip));

        if (regModel != null) {
            try {
                MiningResult result = (MiningResult) regModel.getRepositoryEntity();
                TextStore code = (TextStore) result.getSourceCode();
            String newCode = model.getSourceCodeAsString();
                code.setStoredText(newCode);
                
                // finish update, generating message log
                String msg = Message.format(ResourceBundleHandler.getRBString(
                    "publishomr.info.update.fmt.txt", resourceBundleName), 
                    result.getName(), 
                    sbip, 
                    repo.getHost());
                String op = ResourceBundleHandler.getRBString("publish.txt", resourceBundleName);
                model.addHistory(op, msg);
    
                addAuditRecorder(result.getName(), op, msg, AuditableAction.PUBLISH.toString());
                // update name
                regModel.setName(modelName);
                result.setModelKey(model.getGUID());
                String algorithm = model.getModelAlgorithm();
                String function = model.getModelFunction();
                String tool = model.getModelTool();
                String scoreType = model.getScoreCodeType();
                
                if (algorithm != null) result.setMiningAlgorithm(algorithm);
            else result.setMiningAlgorithm("");
                
                if (function != null) result.setMiningFunction(function);    
            else result.setMiningFunction("");
                
                if (tool != null) result.setMiningTool(tool);
            else result.setMiningTool("");
                
                if (scoreType != null) result.setSourceCodeType(scoreType);
            else result.setSourceCodeType("");
                
                updateFixedExtensions( regModel, model);
                regModel.update();
                regModel.refresh();
            } catch (MdException e) {
                throw new ServiceException(e.getLocalizedMessage());
            }
        } else {
            OMSModelPublisher publisher = new OMSModelPublisher(modelManagement.getIOMI(userContext), targetRepoID);
            String resultID = publisher.register(model, null, new HashMap(), false);
            regModel = modelManagement.getObjectByID(repo, resultID);
            
            if (regModel != null) {
                MiningResult result = (MiningResult) regModel.getRepositoryEntity();
                
                // "Data Step" is overwritten below whenever the model has a score code type.
                result.setSourceCodeType("Data Step");

                result.setPublicType(Constants.MININGRESULTS);
                
                UsageVersion usageVersion = new UsageVersion(1, 0);
                result.setUsageVersion(usageVersion.encode());
                result.setModelKey(model.getGUID());
                result.setName(modelName);
                
                String algorithm = model.getModelAlgorithm();
                String function = model.getModelFunction();
                String tool = model.getModelTool();
                String scoreCodeType = model.getScoreCodeType();
                
                if (algorithm != null) result.setMiningAlgorithm(algorithm);
            else result.setMiningAlgorithm("");
                
                if (function != null) result.setMiningFunction(function);    
            else result.setMiningFunction("");
                
                if (tool != null) result.setMiningTool(tool);
            else result.setMiningTool("");
                
                if (scoreCodeType != null) result.setSourceCodeType(scoreCodeType);
            else result.setSourceCodeType("");
                
                // The model's GUID is added as a keyword on the registered object.
                regModel.addKeyword(model.getGUID());
                regModel.update();
            }

            String msg=Message.format(ResourceBundleHandler.getRBString(
                "publishomr.info.log.fmt.txt", resourceBundleName), 
                model.getEntityKey(), 
                repo.getHost(), 
                sbip);
            
            String op = ResourceBundleHandler.getRBString("publish.txt", resourceBundleName);
            model.addHistory(op, msg);
            
            addAuditRecorder(model.getName(), op, msg, 
                AuditableAction.PUBLISH.toString());
        }
        
        if ( regModel != null ) {
            addOMRExtensions(regModel, model.getUserProperties());
            
                String modelCodeRevision = "";
                String versionName = "";
            ProjectInterface project = model.findParentProject();
            VersionInterface version = model.findParentVersion();
                if (version != null) {
                versionName=version.getName();
            }
                MMContentInterface scoreCode = model.getScoreCode();
                if (scoreCode != null) {
                    // A score code with no previous version names gets its version number raised
                    // once so that a revision exists to record.
                    List<String> versionNames = scoreCode.getPreviousVersionNames();
                    if (versionNames.size() == 0)  {
                        scoreCode.increaseVersionNumber();
                        versionNames = scoreCode.getPreviousVersionNames();
                    }
                    modelCodeRevision = versionNames.get((versionNames.size() - 1));
                }
            
            Map<String, Object> propMap = model.getProperties();
            propMap.put("ModelName", model.getName());
            propMap.put("ModelCodeRevision", modelCodeRevision);
            propMap.put("ModelUUID", model.getGUID());
            
            // The champion UUID comes from the project's champion and stays empty when the project
            // has none.
            String championModelUUID = "";
            
            if(project != null) {
                propMap.put("ProjectName", project.getName());
                propMap.put("ProjectUUID", project.getGUID());
                AnalyticalModelInterface championModel = project.getChampionModel();
                if(championModel != null) {
                    championModelUUID = championModel.getGUID();
                }
            }
            
            propMap.put("VersionName", versionName);
            propMap.put("ExportType", "model");
            
            // IsFromDefaultVersion is written only when the model has both a project and a
            // version; the GUIDs are compared exactly.
            if(project != null && version != null) {
                VersionInterface defaultVersion = project.getDefaultScoringVersion();
                if(defaultVersion != null 
                        && defaultVersion.getGUID().equals(version.getGUID())) {
                    propMap.put("IsFromDefaultVersion", "Y");
                } else {
                    propMap.put("IsFromDefaultVersion", "N");
                }
            }
            
            //put model token      
            if(model.isChampion()) {
                propMap.put("IsChampionModel", "Y");
                propMap.put("ChampionModelUUID", championModelUUID);
            } else if(model.isChallenger()) {
                propMap.put("IsChampionModel", "N");
                propMap.put("ChampionModelUUID", championModelUUID);
            } else {
                // A model that is neither champion nor challenger gets " ", a single space, for
                // the champion UUID. Being non-empty, it is written by addOMRExtensions and
                // replaces any earlier value, while an empty value would be skipped.
                propMap.put("IsChampionModel", "N");
                propMap.put("ChampionModelUUID", " ");
            }
            
            addOMRProperties(regModel, propMap);
            regModel.refresh();
        }

            return (regModel);
    }
    
    /**
     * Sends a report to a channel. A data step opens a package described by the report name and
     * its name=value text, inserts the report URL as an HTML reference, appends the channel code
     * from modelManagement and runs everything with executeAndClose.
     */
    private ExecutionStatus publishReportUseSas(ReportingTaskInterface report,
            ChannelInterface channel, String desc, Map nameValues, boolean content) 
            throws ServiceException, RemoteException {
        StringBuffer buf = new StringBuffer();
        buf.append("\ndata _null_;");
        buf.append("\nrc=0;");
        buf.append("\nlength desc $ 255;");
        buf.append("\nlength nameV $ 1024;");
        buf.append("\ndesc='");
        // Quotes are cleaned for the single-quoted literal they are placed in.
        buf.append(Utility.cleanStringConstantForSAS(report.getName(), '\''));
        buf.append("';");
        buf.append("\nnameV ='");
        String nvs = Utility.cleanStringConstantForSAS(getNameValues(nameValues,
                report), '\'');
        buf.append(nvs);
        buf.append("';");
        buf.append("\nCall package_begin(pid, desc, nameV, rc);");
        buf.append(modelManagement.callError("Package init successful."));
        String reportUrl = report.getReportURL();
        buf.append(insertRef(reportUrl, "Report Link."));

        buf.append(modelManagement.getChannelString(channel, desc));
        String code = buf.toString();

        return (modelManagement.executeAndClose(code));
    }
    
    /**
     * Builds an insert_ref call that adds ref as an HTML reference with the given description. ref
     * sits inside %nrstr so that macro characters in a URL are not resolved.
     * modelManagement.callError supplies the code that follows the call.
     */
    private String insertRef(String ref, String desc) {
        StringBuffer buf = new StringBuffer();
        buf.append("\ncall insert_ref(pid, \"HTML\", \"");
        buf.append("%nrstr(");
        buf.append(ref);
        buf.append(")");
        buf.append("\",\"");
        buf.append(desc);
        buf.append("\",\"\", rc);");
        buf.append(modelManagement.callError("Reference " + ref + " is inserted into the package."));
     
        return buf.toString();
    }
    
    /**
     * Sends a model to a channel. The model must be complete. The method builds a fileref for post
     * code and the model's precode, opens a package and inserts references to the input, output
     * and score files. When content is true it also inserts the template's report files and the
     * post code. The channel code is appended last and the whole program runs with
     * executeAndClose.
     */
    private ExecutionStatus publishModelUseSas(AnalyticalModelInterface model,
            ChannelInterface channel, String desc, Map nameValues,
            boolean content) throws ServiceException, RemoteException,
            ModelValidationException, IOException {
        if (!model.isComplete()) {
            throw new IllegalArgumentException("You should make sure model is complete"
                    + " before calling this method.");
        }
        String inputUrl = model.getModelInputAsStream().getEntityURL();
        String outputUrl = model.getModelOutputAsStream().getEntityURL();
        String scoreUrl = model.getScoreCode().getEntityURL();
        StringBuffer buf = new StringBuffer();
        ContentInterface postCode = model.getModelPostCodeAsStream();
        boolean needInsertPostCode = false;
        // The post code always uses fileref smmpcode, and the same name is inserted as a file
        // further down.
        if (postCode != null) {
            needInsertPostCode = true;
            // Make sure the post filename is "smmpostcode.sas" and the fileref is smmpcode.
            buf.append(Utility.getWebdavFileStatement(model, "smmpcode", "smmpostcode.sas", false, false));
        }
        
        String modelPrecode = null;
        String libName = model.getLibRef();
        String pmmlModelTemplateName = model.getModelTemplateName();
        // A model with its own libref generates its own precode; otherwise the statements come
        // from its template by name.
        if (libName != null && libName.trim().length() > 0) {
            modelPrecode = model.generatePreCode();
        } else {
            modelPrecode = generatePMMLmodelPreCode(pmmlModelTemplateName, model);
        }
         
        if (modelPrecode != null) 
            buf.append(modelPrecode);
            
        buf.append("\ndata _null_;");
        buf.append("\nrc=0;");
        buf.append("\ndesc='");
        buf.append(Utility.cleanStringConstantForSAS(model.getName(), '\''));
        buf.append("';");
        buf.append("\nnameV ='");
        String nvs = Utility.cleanStringConstantForSAS(getNameValues(
            nameValues, model), '\'');
        buf.append(nvs);
        buf.append("';");
        buf.append("\nCall package_begin(pid, desc, nameV, rc);");
        buf
            .append(modelManagement.callError("Package init successful."));
        buf.append(insertRef(inputUrl, "Url for inputvar.xml."));
        buf.append(insertRef(outputUrl, "Url for outputvar.xml."));
        buf.append(insertRef(scoreUrl, "Url for score.sas"));
    
    
        
        if (content) {
            String templateName = model.getModelTemplateName();
            ModelTemplate template = templateManager
                    .getModelTemplate(templateName);
    
            List<FileDescriptor> fileList = template.getAllFileList();
            Iterator<FileDescriptor> iterator = fileList.iterator();
            while (iterator.hasNext()) {
                FileDescriptor fd = iterator.next();
                // A report file is inserted only when the model contains it and its fileref has
                // more than one character.
                if (fd.isReport() && (model.getItem(fd.getName()) != null && 
                    fd.getFileref() != null && fd.getFileref().length() > 1)) {
                    buf.append(insertFileRef(fd.getFileref(), fd
                        .getName(), fd.getType(), "", ""));
                }
            }
            if (needInsertPostCode) {
                buf.append(insertFileRef("smmpcode", "smmpostcode.sas", 
                    "Text", "", ""));
            }
        }
    
        buf.append(modelManagement.getChannelString(channel, desc));
        String code = buf.toString();
    
        return modelManagement.executeAndClose(code);
        }

    /**
     * Builds an insert_file call in the order fileref, type, MIME type, description, name/value
     * text, rc. Callers pass the file name as the description and empty text for the MIME type and
     * name/value text.
     */
    private String insertFileRef(String ref, String desc, String filetype, String mimetype, String nameValues) {
        StringBuffer buf = new StringBuffer();
        buf.append("\ncall insert_file(pid, \"fileref:");
        buf.append(ref);
        buf.append("\",\"" + filetype);
        buf.append("\",\"" + mimetype);
        buf.append("\", \"" + desc);
        buf.append("\",\"" + nameValues);
        buf.append("\",rc);");
        buf.append(modelManagement.callError("File " + ref + " is inserted into the package."));

        return buf.toString();
    }
    
    /**
     * Connects to the repository named by repoDef, or uses the folder's own repository, then
     * registers or refreshes the model's mining result at sbip and attaches it to the folder.
     * Connection errors are mapped the same way as in the project publish. The folder is updated
     * and refreshed even when an object of the same name already exists. History and audit go to
     * the model.
     */
    private synchronized MetadataInterface publish(AnalyticalModelInterface model, RepositoryDef repoDef,
            FolderInterface bipParent, String sbip) throws ServiceException, RemoteException {
        MetadataInterface obj = null;
        UserContextInterface userContext = getUserSessionFactory().getLocalUser();
        InformationServiceInterface info = getInformationService();
        RepositoryInterface repo = null;
        if (repoDef != null) {
            try {
                repo = info.connect(userContext, repoDef);
            } catch (ServiceException e) {
                if (e.getRootException() instanceof AuthorizationException) {
                        throw new AuthorizationException(
                            Message.format(ResourceBundleHandler.getRBString(
                                "modelrepo.warning.failed.to.connect.fmt.txt", 
                                resourceBundleName),
                                repoDef.toString()));
                } else {
                        throw new InformationException(
                            Message.format(ResourceBundleHandler.getRBString(
                                "modelrepo.errors.failed.to.connect.fmt.txt", 
                                resourceBundleName),
                                repoDef.toString()));
                }
            }
            if (repo == null) {
                throw new AuthorizationException(
                        Message.format(ResourceBundleHandler.getRBString(
                            "modelrepo.warning.failed.to.connect.fmt.txt", 
                            resourceBundleName),
                            repoDef.toString()));
            }
            if (!(repo instanceof OMIRepositoryInterface)) {
                throw new InformationException(Message.format(ResourceBundleHandler.getRBString("rmmi.must.be.sas.repos.fmt.txt", resourceBundleName),
                        repoDef.getName()));
            }
            obj = publishToOMR(model, (OMIRepositoryInterface) repo, sbip);   
        } else {
            obj = publishToOMR(model, (OMIRepositoryInterface) bipParent.getRepository(), sbip);
        }

        if (bipParent != null) {
            try {  
                // The duplicate check uses the mining-result type constant instead of the object's
                // own type.
                if (!bipParent.hasDuplicate(obj.getName(), Constants.MININGRESULTS)) {
                    bipParent.addItem(obj);
                }
                bipParent.update();
                bipParent.refresh();

            } catch( ServiceException e ) {
                // Discards the changes still pending on the repository server before rethrowing,
                // so they are not sent with the next update.
                bipParent.getRepository().getServer().clearPendingChanges( true );
                throw e;
            }
            
            String msg=Message.format(ResourceBundleHandler.getRBString("publish.info.attachfolder.fmt.txt", resourceBundleName), 
                obj.getName(), 
                bipParent.getName());
            
            String op = ResourceBundleHandler.getRBString("publish.txt", resourceBundleName);
            model.addHistory(op, msg);
            
            addAuditRecorder(model.getName(), op, msg, 
                AuditableAction.PUBLISH.toString());
        }

        return obj;
        }
    
    /**
     * Brings a registered object's tables in line with the project variables: each source table is
     * matched with the input variables and each target table with the output variables. Variables
     * without a column are then added. All changes are flushed at the end, and any failure is
     * rethrown unchecked.
     */
    private synchronized void deleteAndUpdateMiningResultColumn(ProjectInterface project, 
            MetadataInterface registerTask) {
        try {
            UserContextInterface userContext = getUserSessionFactory().getLocalUser();
            // The factory and object store for new columns come from the user's authentication
            // server, which must be an OMIServer.
            OMIServer omiServer = (OMIServer)userContext.getAuthServer();
            MdFactory factory = omiServer.getMdFactory();
            MdObjectStore store = omiServer.getObjectStore();
    
            Map<String, Variable> differentMap = null;
            MiningResult result = (MiningResult) registerTask.getRepositoryEntity();        
            AssociationList allRelationTable = result.getTransformationSources();
            RelationalTable relationTable = null;            

            for (int i = 0; i < allRelationTable.size(); i++) {
                relationTable = (RelationalTable) allRelationTable.get(i);

                // A fresh map is built for each table because deleteMiningResultColumn removes
                // matched names from the map it is given.
                differentMap=createDifferentMap(project.getProjectInputVars());
                deleteMiningResultColumn(relationTable, registerTask, differentMap);
                int mapSize=differentMap.size();

                if(mapSize>0){
                    addProjectVariable(relationTable, differentMap, factory, store);
                }
            }
            allRelationTable = result.getTransformationTargets();
            for (int j = 0; j < allRelationTable.size(); j++) {
                relationTable = (RelationalTable) allRelationTable.get(j);
                differentMap=createDifferentMap(project.getProjectOutputVars());
                deleteMiningResultColumn(relationTable, registerTask, differentMap);
                int mapSize=differentMap.size();

                if(mapSize>0){
                    addProjectVariable(relationTable, differentMap, factory, store);
                }
            }
            omiServer.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }    

    /**
     * Returns the text before the first ':' when it comes after position 0: "dbhost:1025" gives
     * "dbhost". A leading ':' returns the whole string, and null or empty input is returned as it
     * is.
     */
    public static String getServerName(String serverName) {
      if (serverName == null || serverName.equals("")) return serverName;
      String server = "";
      int colonIndex = serverName.indexOf(":");
      if (colonIndex > 0) {
          server = serverName.substring(0, colonIndex);
      } else {
          server = serverName;
      }
      return server;
    }

    /**
     * Returns the port only when the text splits into exactly two parts on ':' and the trimmed
     * second part parses as an int: "h:30015" gives "30015". Input such as "h", "h:1:2" or "h:abc"
     * returns null.
     */
    public static String getServerPort(String serverName) {
      if (serverName == null || serverName.equals(""))  return null;
      String[] array = serverName.split(":");
      if (array.length == 2) {
         try{
            String port = array[1].trim();
            Integer.parseInt(port);
            return port;
         } catch (NumberFormatException e) {
             return null;
         }
      } else {
         return null;
      }
    }
    
    /**
     * Asks the database which of the given model names are already published. The names go in as a
     * parenthesized list of single-quoted literals, and the stored EPModelName.sas program runs
     * with Test=N. A SAS error throws the full log; otherwise the DUPLICATE_NAMES= value is split
     * on spaces. Null or empty names, or a null db, return null without running anything.
     */
    public List<String> checkModelNameUniqueness(List<String> modelNames, IndbInfoDTO db) throws RemoteException, ServiceException{
        if (modelNames == null || modelNames.size() == 0 || db == null) return null;
        String modelTable = getModelTable();
        StringBuffer buf = new StringBuffer();
        buf.append("options nosource;\n");
        StringBuilder nameList = new StringBuilder("(");
        for (String name : modelNames) {
          nameList.append("'").append(Utility.cleanStringConstantForSAS(name, '\'')).append("',");
        }
        // Drops the trailing comma, so "a" and "b" give ('a','b'); the list is never empty here.
        nameList.setLength(nameList.length()-1);
        nameList.append(")");
        buf.append("%let ModelNames=" + macroQuote(nameList.toString()));
        buf.append(";\n");
        buf.append("%let ModelTable=" + modelTable).append(";\n");
        // The server's port is dropped here; SAPHana gets it separately as ServerPort.
        String server = getServerName(db.getDatabaseServerName());
        buf.append("%let Server=" + macroQuote(server)).append(";\n");
        if ("SAPHana".equalsIgnoreCase(db.getDatabaseType())) {
            String mmport = getServerPort(db.getDatabaseServerName());
            if (mmport != null) {
                buf.append("%let ServerPort=" + mmport).append(";\n");
                buf.append("%let Database= ;\n");
            } else {
                buf.append("%let ServerPort= ;\n");
                buf.append("%let Database=" + macroQuote(db.getDatabaseName())).append(";\n");
            }
        } else {
            buf.append("%let Database=" + macroQuote(db.getDatabaseName())).append(";\n");
        }
        buf.append(genUserPasswordStatements(db.getDatabaseUserId(), db.getDatabasePassword()));
        
        String schema = db.getDatabaseSchema();
        if (schema == null) schema = "";
        buf.append("%let Schema=" + macroQuote(schema)).append(";\n");
        buf.append("%let dbType=").append(macroQuote(db.getDatabaseType())).append(";\n");
        buf.append("%let Test=N").append(";\n");
        buf.append(modelManagement.loadFileFromAP("EPModelName.sas"));
        logger.debug("Generated Code = " + maskPassword(buf.toString()));
        ExecutionResults results = getExecutor().execute(buf.toString(), true);
        String log = results.getSASLog();
        if (results.hasSASError()) {
            throw new ServiceException(log);
        } else {
            List<String> duplicateNames = new ArrayList<String>();
            // "DUPLICATE_NAMES=m1 m2" gives [m1, m2], a missing tag gives an empty list, and a tag
            // with no value gives one empty string.
            String nameStr = getValueFromLog(log, "DUPLICATE_NAMES=", "\n");
            if (nameStr != null) {
                String[] names = nameStr.split(" ");
                for (String n : names) {
                    duplicateNames.add(n);
                }
            }
            return duplicateNames;
        }
    }
    
    /**
     * Emits the HADOOP_Auth macro variable as Kerberos in a Kerberos environment and empty
     * otherwise; the Hadoop macros receive it before they run.
     */
    private String getHadoopAuthStatement() {
        if (Utility.isKerberizedForhadoopEnv()) {
            return "%let HADOOP_Auth = Kerberos;\n";
        } else {
            return "%let HADOOP_Auth = ;\n";
        }
    }

    /**
     * Emits Teradata_Auth as Kerberos or empty, matching the Kerberos choice of user name made in
     * publishEP.
     */
    private String getTeradataAuthStatement() {
        if (Utility.iskerberizedForTeradataEnv()) {
            return "%let Teradata_Auth = Kerberos;\n";
        } else {
            return "%let Teradata_Auth = ;\n";   
        }
    }

    /**
     * Asks Hadoop which of the given model names already exist. The names are joined by spaces
     * into one single-quoted value, the catalog macro is included and then called with the HDFS
     * settings. A SAS error throws the full log; otherwise the DUPLICATE_NAMES= value becomes the
     * list, and an empty value gives an empty list. Null or empty names return null.
     */
    public List<String> checkModelNameWithHadoop(List<String> modelNames, PublishToHadoopDTO publishDTO) 
    throws RemoteException, ServiceException{
      if (modelNames == null || modelNames.size() == 0) return null;

      StringBuffer modelList = new StringBuffer();
      modelList.append("'");
      for (String name : modelNames) {
          modelList.append(Utility.cleanStringConstantForSAS(name, '\'')).append(" ");
      }
      // Removes the last space, so "a" and "b" give 'a b'.
      modelList.setLength(modelList.length()-1);
      modelList.append("'");
      
      StringBuffer buf = new StringBuffer();
      buf.append(modelManagement.getRepository().getStartupCode()).append("\n");
      buf.append("options nosource;\n");
      buf.append(getHadoopAuthStatement());
      buf.append("filename hdmdl catalog 'sashelp.modelmgr.mdlmgr_hadoop_models_exist.source';\n");
      buf.append("%include hdmdl;\n");
      buf.append("%mdlmgr_hadoop_models_exist( ModelNames = ").append(macroQuote(modelList.toString()));
      buf.append("\n, hdUser = ").append(macroQuote(publishDTO.getUser()));
      // The password is passed straight into the macro call, not through
      // genUserPasswordStatements, which is why it needs its own masking below.
      buf.append("\n, hdPassword = ").append(macroQuote(publishDTO.getPassword())); 
      buf.append("\n, hdfsDir = ").append(macroQuote(publishDTO.getHdfsPath()));
      buf.append("\n, hdfsServer = ").append(macroQuote(publishDTO.getHdfsServer()));
      buf.append("\n, hdfsPort = ").append(macroQuote(publishDTO.getHdfsPort()));
      buf.append(");");


        String loggedCode = maskPassword(buf.toString());
        String password = publishDTO.getPassword();
        if (password != null && !password.isEmpty()) {
            // The quoted form is replaced first because quoting can change the text: "p(1" appears
            // as %nrstr(p%(1) and would not match a plain replace. The raw form is then replaced
            // wherever else it appears.
            loggedCode = loggedCode.replace(macroQuote(password), macroQuote("XXXXXXXX"));
            loggedCode = loggedCode.replace(password, "XXXXXXXX");
        }
        logger.debug("Generated Code = " + loggedCode);
        ExecutionResults results = getExecutor().execute(buf.toString(), true);
        String log = results.getSASLog();
        if (results.hasSASError()) {
            throw new ServiceException(log);
        } else {
            List<String> duplicateNames = new ArrayList<String>();
            String nameStr = getValueFromLog(log, "DUPLICATE_NAMES=", "\n");
            if (nameStr != null && !nameStr.equals("")) {
                String[] names = nameStr.split(" ");
                for (String n : names) {
                    duplicateNames.add(n);
                }
            }
            return duplicateNames;
        }
    }
    
    public RemoteModelManagementImpl getModelManagement() {
        return modelManagement;
    }

    public void setModelManagement(RemoteModelManagementImpl modelManagement) {
        this.modelManagement = modelManagement;
    }

    public TemplateManager getTemplateManager() {
        return templateManager;
    }

    public void setTemplateManager(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public InformationServiceInterface getInformationService() {
        return informationService;
    }

    public void setInformationService(InformationServiceInterface informationService) {
        this.informationService = informationService;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * Chooses the table constant from the in-database configuration; any failure, including a
     * missing configuration, becomes a ServiceException.
     */
    private String getModelTable() throws ServiceException {
        try {
            IndbInfoDTO dbInfo = getExecutor().getConfiguration().getIndbInfo();
            if (!dbInfo.isUseModelManagerTable()) {
                return SAS_MODEL_TABLE;
            } else {
                return SAS_MDLMGR_TABLE;
            }
        } catch (Exception e) {
            throw new ServiceException(e);
        }

    }

    /**
     * Returns the text after leftTag up to the next rightTag, or up to the end of the log when
     * none follows. Runs of two or more spaces become one, and tabs, newlines, backspaces, form
     * feeds and carriage returns are removed. For example "EP_PUBERR=Bad  name\n" gives "Bad
     * name". The result is null when the tag is absent, and the log must not be null.
     */
    private String getValueFromLog(String log, String leftTag, String rightTag) {
        int sIndex = log.indexOf(leftTag);
        if (sIndex < 0) {
            return null;
        }

        sIndex += leftTag.length();
        int eIndex = log.indexOf(rightTag, sIndex);
        if (eIndex < 0) {
            eIndex = log.length();
        }
        String s = log.substring(sIndex, eIndex);
        // remove all of double space, CR, LF, TAB, BACK SPACE, FORM 
        // FEED
        return s.replaceAll(" {2,}", " ").replaceAll("[\t|\n|\b|\f|\r]", "");
    }

    /**
     * Returns "" without running anything when no user folder is configured. Otherwise it assigns
     * the folder as a library and runs the stored check program, throwing a formatted
     * ServiceException on any SAS error. The configured value must not be null.
     */
    private String getUserFolder() throws RemoteException, ServiceException {
        String folder = getExecutor().getConfiguration().getUserFolder();
        if (folder.equals("")) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        buf.append("libname userlib \"").append(folder).append("\";\n");
        buf.append(modelManagement.loadFileFromAP("CheckFolder.sas"));

        ExecutionResults results = getExecutor().execute(buf.toString(), true);

        if (results.hasSASError()) {
            String pattern = RB.getStringResource("publish.no.access.userfolder.fmt");
            throw new ServiceException(MessageFormat.format(pattern, folder));
        }
        
        return folder;
    }

    /**
     * Runs a small program that only succeeds when the database can be reached. For Hadoop it
     * calls the models-exist macro with a placeholder name, splitting "host:8020" into server and
     * port and using an empty port when there is none. Other types run EPModelName.sas with Test=Y
     * and empty names and table, passing the full server text including any port. A SAS error
     * throws the text between "ERROR:" and "NOTES:".
     */
    public void testDBConnectivity(IndbInfoDTO db) throws RemoteException, 
    ServiceException{
        StringBuffer buf = new StringBuffer();
        buf.append("options nosource nonotes;\n");
        if (Publisher.HADOOP.equalsIgnoreCase(db.getDatabaseType())) {
          String serverName = db.getDatabaseServerName();
          if (serverName == null) serverName = "";
          String[] server = serverName.split(":");
          buf.append(getHadoopAuthStatement());
          buf.append("filename hdmdl catalog 'sashelp.modelmgr.mdlmgr_hadoop_models_exist.source';\n");
          buf.append("%include hdmdl;\n");
          buf.append("%mdlmgr_hadoop_models_exist( ModelNames = ").append("'DummyModel'");
          buf.append("\n, hdUser = ").append(macroQuote(db.getDatabaseUserId()));
          buf.append("\n, hdPassword = ").append(macroQuote(db.getDatabasePassword())); 
          buf.append("\n, hdfsDir = ").append(macroQuote(db.getDatabaseName()));
          buf.append("\n, hdfsServer = ").append(macroQuote(server[0]));
          buf.append("\n, hdfsPort = ").append(macroQuote((server.length == 2) ? server[1] : ""));
          buf.append(");");
        }else {
          buf.append("%let ModelNames=").append(";\n");
          buf.append("%let ModelTable=").append(";\n");
          buf.append("%let Server=" + macroQuote(db.getDatabaseServerName())).append(";\n");
          if ("SAPHana".equalsIgnoreCase(db.getDatabaseType())) {
              String mmport = getServerPort(db.getDatabaseServerName());
              if (mmport != null) {
                  buf.append("%let ServerPort=" + mmport).append(";\n");
                  buf.append("%let Database= ;\n");
              } else {
                  buf.append("%let ServerPort= ;\n");
                  buf.append("%let Database=" + macroQuote(db.getDatabaseName())).append(";\n");
              }
          } else {
              buf.append("%let Database=" + macroQuote(db.getDatabaseName())).append(";\n");
          }
          buf.append(genUserPasswordStatements(db.getDatabaseUserId(),  
                   db.getDatabasePassword()));
          String schema = db.getDatabaseSchema();
          if (schema == null) schema = "";
          buf.append("%let Schema=" + macroQuote(schema)).append(";\n");
          buf.append("%let dbType=" + macroQuote(db.getDatabaseType())).append(";\n");
          buf.append("%let Test=Y").append(";\n");
          buf.append(modelManagement.loadFileFromAP("EPModelName.sas"));
        }
        ExecutionResults results = getExecutor().execute(buf.toString(), true);
        if (results.hasSASError()) {
            throw new ServiceException(getValueFromLog(results.getSASLog(), "ERROR:", "NOTES:"));
        } 

    }
    
    /**
     * Removes a published model from a database and keeps a masked copy of the drop program and
     * the run log on pmi when it is given. UDF publishes run UDFDrop.sas with the name's
     * underscores removed and the Score.xml fileref; model-table publishes run EPDrop.sas with the
     * table name. The databaseType and server keys must be present. Errors throw the log's
     * EP_PUBERR text.
     */
    public void deleteInDBModel(PublishedModelInterface pmi, String publishName,
            Map<String, String> dbParams, boolean isUDF) throws RemoteException, 
    ServiceException {
        String userFolder = getUserFolder();
        String modelTable = getModelTable();

        String macroVerboseFlag = dbParams.get("verbose");
        if (macroVerboseFlag == null) macroVerboseFlag = "N";
        String server = dbParams.get("server");
        String mmserver = "";
        // Keeps only the host: "dbhost:1025" gives "dbhost"; a leading ':' keeps the whole string.
        int colonIndex = server.indexOf(":");
        if (colonIndex > 0) {
            mmserver = server.substring(0, colonIndex);
        } else {
            mmserver = server;
        }
        String dbType = dbParams.get("databaseType");
        String user = dbParams.get("user");
        String databaseName = dbParams.get("databaseName");
        String serverUserID="";
        String schema="";
        String compileDB = "";
        String jazlibDB = "";
        if (dbType.equalsIgnoreCase("DB2")) {
        	serverUserID = dbParams.get("serverUserID");
        	schema = dbParams.get("schema");
        } else if (dbType.equalsIgnoreCase("Greenplum")) {
        	schema = dbParams.get("schema");
        } else if (dbType.equalsIgnoreCase("Netezza")) {
        	compileDB = dbParams.get("compileDB");
        	jazlibDB = dbParams.get("jazlibDB");
        } else if (dbType.equalsIgnoreCase("Oracle")) {
        	schema = dbParams.get("schema");
        }
        StringBuffer buf = new StringBuffer();
        String startupCode = modelManagement.getRepository().getStartupCode();
        buf.append("%GLOBAL INDCONN;\n");
        buf.append(startupCode).append("\n");
        buf.append("%GLOBAL _MM_WorkFolder;\n");
        buf.append("%let _MM_WorkFolder = %nrstr(" + userFolder).append(")");
        buf.append(";\n");
        buf.append("%let _MM_PrintVerbose = " + macroQuote(macroVerboseFlag)).append(";\n");
        buf.append("%let Server = " + macroQuote(mmserver)).append(";\n");
        if ("SAPHana".equalsIgnoreCase(dbType)) {
            String mmport = getServerPort(server);
            if (mmport != null) {
                buf.append("%let ServerPort=" + mmport).append(";\n");
                buf.append("%let Database= ;\n");
            } else {
                buf.append("%let ServerPort= ;\n");
                buf.append("%let Database=" + macroQuote(databaseName)).append(";\n");
            }
        } else {
            buf.append("%let Database=" + macroQuote(databaseName)).append(";\n");
        }
        buf.append(genUserPasswordStatements(user, dbParams.get("password")));
        buf.append("%let Name = " + macroQuote(databaseName)).append(";\n");
        buf.append("%let Schema = " + macroQuote(schema)).append(";\n");
        buf.append("%let Type = " + macroQuote(dbType)).append(";\n");
        if (isUDF) {
        	if (dbType.equalsIgnoreCase("Netezza")) {
        		buf.append("%let mm_compileDB = " + macroQuote(compileDB)).append(";\n");
                buf.append("%let mm_jazlibDB = " + macroQuote(jazlibDB)).append(";\n");
        	}
            // Underscores are removed from the name, so "MM_score1" is passed as "MMscore1".
            buf.append("%let PublishedName = " + macroQuote(publishName.replace("_", ""))).append(";\n");
            buf.append("%let serverUserID = " + macroQuote(serverUserID)).append(";\n");
            buf.append(Utility.getWebdavFileStatement(pmi, "sXml", "Score.xml", false, false));
            buf.append(modelManagement.loadFileFromAP("UDFDrop.sas"));
        } else { //delete model from EP table
            buf.append("%let PublishedName = " + macroQuote(publishName)).append(";\n");
            buf.append("%let EPTable = ").append(modelTable).append(";\n");
            buf.append(modelManagement.loadFileFromAP("EPDrop.sas"));
        }
        if (pmi != null)
            pmi.addTextFile(new ReaderAdapter(new StringReader(maskPassword(buf.toString()))), "Drop.sas", true);
        ExecutionResults results = getExecutor().execute(buf.toString(), true);
        
        if (pmi != null)
            pmi.addTextFile(new ReaderAdapter(new StringReader(results.getSASLog())), "Drop.log", true);

        // Success requires both the SAS and workspace error flags to be clear; otherwise the error
        // text, which is null without an EP_PUBERR tag, is thrown.
        if (!results.hasSASError() && !results.hasWorkspaceError()) return;
        String msgError = getValueFromLog(results.getSASLog(), "EP_PUBERR=", "\n");
        throw new ServiceException(msgError);
    }
    
    /**
     * Writes the User and Password macro variables, each quoted by macroQuote, wrapped in
     * %nrbquote and then requoted with %superq. Source echo is turned off before the password
     * lines and back on after, so the password statement is not echoed in the log. maskPassword
     * matches the exact "%let Password = %nrbquote" text, so the two must stay in step.
     */
    private String genUserPasswordStatements(String user, String password) {
        StringBuilder buf = new StringBuilder();
        buf.append("%let User = %nrbquote(" + macroQuote(user)).append(")");
        buf.append(";\n");
        buf.append("%let User = %superq(User)").append(";\n"); 
        buf.append("options nosource;\n");
        buf.append("%let Password = %nrbquote(" + macroQuote(password)).append(")");
        buf.append(";\n");
        buf.append("%let Password = %superq(Password)").append(";\n"); 
        buf.append("options source;\n");
        return buf.toString();
    }

    /**
     * Wraps the value in %nrstr and puts '%' before each %, (, ), ' and ". For example a%b(c)
     * becomes %nrstr(a%%b%(c%)). A null value becomes %nrstr(null) through String.valueOf.
     */
    private static String macroQuote(Object value) {
        String text = String.valueOf(value);
        StringBuilder buf = new StringBuilder("%nrstr(");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' || c == '(' || c == ')' || c == '\'' || c == '"') {
                buf.append('%');
            }
            buf.append(c);
        }
        return buf.append(')').toString();
    }
    
    /**
     * Returns "" for null. After Utility.maskPassword, each password statement line is replaced
     * whole with a fixed masked line; '.' does not match a newline, so only that one line is
     * changed.
     */
    private String maskPassword(String code) {
        if (code == null) return "";
        code = Utility.maskPassword(code);
        return code.replaceAll("%let Password = %nrbquote.*\n", "%let Password = %nrbquote(XXXXXXXX);\n");
    }

    /**
     * Publishes a model to Hadoop under the project. The validation, keep-on-failure and verbose
     * flags come from booleans as Y or N and are written unquoted, like the sample size. The HDFS
     * port and the MapReduce settings are written empty, and outputs always come from the project.
     * The program runs with the stored HadoopPublish.sas appended, and results are saved at
     * project level. Success and failure are decided as in publishEP, with history always written
     * to the project.
     */
    public ExecutionResults publishToHadoop(ProjectInterface project, 
                                            AnalyticalModelInterface model, 
                                            PublishedModelInterface publishedModelFolder,
                                            PublishToHadoopDTO publishDTO) 
      throws RemoteException, ServiceException, UDFPublishException {
      
      if (project == null) {
          throw new IllegalArgumentException(RB.getStringResource("rmmi.must.be.project.interface.txt"));
      }
      String validateFlag = publishDTO.isAutoValidate() ? "Y" : "N";
      String keepFlag =  publishDTO.isKeepOnFailure() ? "Y" : "N";
      String verboseFlag = publishDTO.isVerbose() ? "Y" : "N";
      String modelName = publishDTO.getPublishName();
      String size = "" + publishDTO.getSampleSize();
      String hdfsServer = publishDTO.getHdfsServer();
      String user = publishDTO.getUser();
      
      String notes = publishDTO.getPublishNotes();
      if (notes == null) notes = "";
      notes = notes.replace("'", "\"");
      
      // The project is checked first, and model must not be null because its score type is read
      // here.
      if (model.getScoreCodeType().equalsIgnoreCase("SAS Program")) {
          throw new InformationException(RB.getStringResource("publish.info.sasprogrammodel.txt"));
      }

      String startupCode = modelManagement.getRepository().getStartupCode();
      StringBuffer buf = new StringBuffer();
      buf.append(startupCode).append("\n");
      buf.append("%GLOBAL _MM_WorkFolder;\n");
      buf.append("%let _MM_WorkFolder=%nrstr(" + getUserFolder()).append(")");
      buf.append(";\n");
      buf.append("%let _MM_AutoValidate=" + validateFlag).append(";\n");
      buf.append("%let _MM_KeepOnFailure=" + keepFlag).append(";\n");
      buf.append("%let _MM_NumObns4Validation=" + size).append(";\n");
      buf.append("%let _MM_PrintVerbose=" + verboseFlag).append(";\n");
      buf.append("%let ModelName4EP=" + macroQuote(modelName)).append(";\n");
      // The GUID goes inside %NRSTR with single quotes around it but without macroQuote.
      buf.append("%let uuid=%NRSTR('").append(model.getGUID()).append("')").append(";\n");
      buf.append("%let hdServer=" + macroQuote(hdfsServer)).append(";\n");
      buf.append("%let hdPort=").append(";\n");
      buf.append("%let mrServer=").append(";\n");
      buf.append("%let mrPort=").append(";\n");
      buf.append("%let hdPath=" + macroQuote(publishDTO.getHdfsPath())).append(";\n");
      buf.append(genUserPasswordStatements(user, publishDTO.getPassword()));
      buf.append("%let notes=").append(macroQuote("'" + notes + "'"));
      buf.append(";\n");
      
      String trainds = publishDTO.getTrainTable();
      
      if (trainds != null && trainds.length() > 0) {
       buf.append(modelManagement.generateDataMacroCode(trainds, "_MM_TrainDS", "_MM_TrainLib"));
       buf.append("\n");
      } else {
       buf.append("%let _MM_TrainDS =;\n");
      }
      
      VersionInterface version = model.findParentVersion();

      if (version != null) {
          buf.append("%let ResourceUrl=%NRSTR( ");
          buf.append(version.getResourceFolder().getEntityURL());
          buf.append(");\n");
      }

      // The input variables come from the model or the project; the outputs below always come from
      // the project.
      if (publishDTO.isUseModelInput()) {
          //use model input var
          buf.append(Utility.getWebdavFileStatement(model, "inXml", "inputvar.xml", false, false));
      } else {
          // use projects input var
          buf.append(Utility.getWebdavFileStatement(project, "inXml", "inputvar.xml", false, false));
      }
      buf.append(Utility.getWebdavFileStatement(project, "outXml", "outputvar.xml", false, false));
      buf.append(Utility.getWebdavFileStatement(publishedModelFolder, "runModel", "RunModel.sas", false, false));
      
      buf.append(Utility.getWebdavFileStatement(model, "score", "score.sas", false, false));
      if (model.getModelPostCodeAsStream() != null) {
          buf.append(Utility.getWebdavFileStatement(model, "postcode", "smmpostcode.sas", false, false));
      }
      if ("AnalyticStore".equalsIgnoreCase(model.getScoreCodeType())) {
        buf.append(Utility.getWebdavFileStatement(model, "scoreAst", "score.sasast", false, false));
        buf.append(Utility.getWebdavFileStatement(model, "aStore", "aStore.sas", false, false));
      }
      buf.append(getHadoopAuthStatement());
      buf.append(modelManagement.loadFileFromAP("HadoopPublish.sas"));
      
      // The masked program is saved to the published-model folder before the unmasked program
      // runs.
      publishedModelFolder.addTextFile(new ReaderAdapter(new StringReader(maskPassword(buf.toString()))), "PublishModel.sas", true);
      ExecutionResults results = getExecutor().execute(buf.toString(), true);
      // The true flag stores output and log in the published-model folder and leaves the masked
      // log in results.
      addOutputAndLog(publishedModelFolder, model, results, publishDTO.getPassword(), true);

      String log = results.getSASLog();
      String msgError = getValueFromLog(log, "EP_PUBERR=", "\n");
      if (msgError != null  && msgError.startsWith("&_EP_ERRTXT;")) {
        msgError = null; // unresolved error text macro, not a real error message
      }
  
      String op = ResourceBundleHandler.getRBString("publish.txt", resourceBundleName);
  
      if (!results.hasSASError() && !results.hasWorkspaceError() && msgError == null) {
        msgError = MessageFormat.format(RB.getStringResource("publish.ep.success.fmt.txt"), modelName, hdfsServer);
          // Set the token.
          Map<String, String> userAttrs = new HashMap<String, String>();
          userAttrs.put("ModelNameForEP", modelName);
          // Only the project gets the ModelNameForEP attribute on success; the model is not
          // updated.
          project.setMMUserAttributes(userAttrs);
          project.update();
          addHistory(project, model, msgError, true);
          addAuditRecorder(modelName + " : " + hdfsServer, op, msgError, AuditableAction.PUBLISH.toString());
          return results;
      } else {
        if (msgError == null) {
            msgError = MessageFormat.format(RB.getStringResource("publish.ep.error.fmt.txt"), modelName, hdfsServer);
        }
      addHistory(project, model, msgError, true);
        addAuditRecorder(modelName + " : " + hdfsServer, op, msgError, AuditableAction.PUBLISH.toString());
        throw new UDFPublishException(msgError);
      }
    }

    /**
     * Removes a model from Hadoop by setting macro variables and then calling the drop macro,
     * which reads them by reference, including &User and &Password from genUserPasswordStatements.
     * The masked program and the run log are saved on pmi when it is given. Errors throw the text
     * after "ERROR:" up to the end of that line, or null when the log has no such tag.
     */
    public ExecutionResults deleteModelFromHadoop( PublishedModelInterface pmi,
                                                   PublishToHadoopDTO publishDTO)
    throws RemoteException, ServiceException, UDFPublishException {
      String startupCode = modelManagement.getRepository().getStartupCode();
      String user = publishDTO.getUser();
      
      StringBuffer buf = new StringBuffer();
      buf.append(startupCode).append("\n");
      buf.append("%let model_name=" + macroQuote(publishDTO.getPublishName())).append(";\n");
      buf.append("%let hdfs_server=" + macroQuote(publishDTO.getHdfsServer())).append(";\n");
      buf.append("%let hdfs_port=" + macroQuote(publishDTO.getHdfsPort())).append(";\n");
      buf.append("%let hdfs_path=" + macroQuote(publishDTO.getHdfsPath())).append(";\n");
      buf.append(getHadoopAuthStatement());
      buf.append(genUserPasswordStatements(user, publishDTO.getPassword()));
      buf.append("filename hdpub catalog 'sashelp.modelmgr.mdlmgr_hadoop_drop.source'").append(";\n");
      buf.append("%inc hdpub;").append(";\n");
      buf.append("%mdlmgr_hadoop_drop(UniqueModelName = &model_name, \n")
       .append("    hdUser = &User,\n")
       .append("    hdPassword = &Password,\n")
       .append("    hdDir = &hdfs_path,\n")
       .append("    hdServer = &hdfs_server,\n")
       .append("    hdPort = &hdfs_port);");
    
      if (pmi != null)
          pmi.addTextFile(new ReaderAdapter(new StringReader(maskPassword(buf.toString()))), "Drop.sas", true);
      ExecutionResults results = getExecutor().execute(buf.toString(), true);
      if (pmi != null)
          pmi.addTextFile(new ReaderAdapter(new StringReader(results.getSASLog())), "Drop.log", true);

        if (!results.hasSASError() && !results.hasWorkspaceError()) return results;
        String msgError = getValueFromLog(results.getSASLog(), "ERROR:", "\n");
        throw new ServiceException(msgError);
    }

    
    /**
     * Builds an audit record from the local user's name and the local session's entity key plus
     * the given name, operation, text and action type, then logs it. Both userSessionFactory and
     * auditRecorderService must be set.
     */
    public void addAuditRecorder(String name, String op, String auditInfo, String actionType)
                    throws RemoteException {
                String username = getUserSessionFactory().getLocalUser().getPerson().getName();
    
                String sessionId = getUserSessionFactory().getLocalSession().getEntityKey();
                
                Audit audit = AuditRecorderHelper.getAuditInfo(username,sessionId,
                                name,op,auditInfo, actionType);
                getAuditRecorderService().log(audit);
    }

    public UserSessionFactory getUserSessionFactory() {
        return userSessionFactory;
    }

    public void setUserSessionFactory(UserSessionFactory userSessionFactory) {
        this.userSessionFactory = userSessionFactory;
    }

    public AuditRecorderInterface getAuditRecorderService() {
        return auditRecorderService;
    }

    public void setAuditRecorderService(AuditRecorderInterface auditRecorderService) {
        this.auditRecorderService = auditRecorderService;
    }

}
