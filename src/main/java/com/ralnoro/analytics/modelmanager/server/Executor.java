/*
 * Runs SAS code on a workspace server obtained by logical name from the injected factory, and
 * reads back the log, the listing or a page of table rows. Code given to executeWithSession and
 * executeInBatchMode is prefixed with a user logon macro and, depending on configuration, debug
 * trace and validvarname options. executeWithSession and operationWithSession each open a fresh
 * workspace and return it inside the results so a caller can close it later. The batch methods
 * instead reuse one workspace held in fields between initBatchService and closeBatchService.
 * Failures inside the submit-and-read steps are logged and reported through the error flags of the
 * results rather than thrown.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.metadata.MMDataModel;
import com.ralnoro.analytics.modelmanager.score.ExecutionResultsImpl;
import com.ralnoro.analytics.modelmanager.score.LogList;
import com.ralnoro.analytics.modelmanager.util.MMDataSetReader;
import com.ralnoro.analytics.modelmanager.util.Utility;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.DataServiceEventsProfileType;
import com.ralnoro.svcs.workspace.client.types.FlushLinesInputType;
import com.ralnoro.svcs.workspace.client.types.LinesResponseType;
import com.ralnoro.svcs.workspace.client.types.NameValuePair;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Submits SAS code to workspace servers and collects the results.
 */
public class Executor 
{
    private static final String className = Executor.class.getName();
    private static Logger  logger = LogManager.getLogger(className);

    /**
     * Supplies the logical workspace server name and the debug and validvarname switches; it must
     * be set through setConfiguration before any execution or query.
     */
    private Configuration configuration;
    private WorkspaceFactoryServiceInterface workSpaceFactoryService;
    private UrlGeneratorInterface urlGenerator;
    private UserSessionFactory userSessionFactory;
    
    /**
     * Long-lived batch session pair, null until initBatchService creates it and set back to null
     * by closeBatchService; only synchronized methods read or write these two fields.
     */
    private LanguageServiceInterface langService = null;
    private WorkspaceServiceInterface wsService = null;
        
    /**
     * Submit the code for execution.
     * @param  code        code for execution
     * @param  isListingNeeded       set to true if listing should be processed
     * @return Executionresults      the results of the execution
     */
    public ExecutionResultsImpl execute(String code, boolean isListingNeeded)
            throws ServiceException, RemoteException
    {
        // executeWithSession hands back results that still hold the workspace and language service
        // it opened; execute calls closeSession on them before returning, whereas callers of
        // executeWithSession directly take on that call themselves.
        ExecutionResultsImpl results = executeWithSession(code, isListingNeeded);

        results.closeSession();
        
        return results;
    }     

    /**
     * Runs a query through operationWithSession and returns only its data model; the session is
     * closed first, and a workspace-level failure is turned into an SQLException so callers get an
     * error instead of the model built so far.
     */
    public MMDataModel queryFromLocalDataSetReturnSgDataModel(String code, String tableName, String libraryStatement, int anchor, int countOfRow, boolean applyFormat)
            throws ServiceException, RemoteException, SQLException
    {
        ExecutionResultsImpl results = operationWithSession(code, tableName, libraryStatement, anchor, countOfRow, applyFormat);
 
        results.closeSession();
        if (results.hasWorkspaceError()) {
            throw new SQLException(RB.getStringResource("executor.query.error.txt"));
        }
        
        return results.getDataModel();
    }
        
    /**
     * Initialize batch service for scoring.
     */    
    public synchronized void initBatchService() {

        // Creates the workspace only once; later calls do nothing until closeBatchService has
        // cleared wsService. Errors are logged and not thrown.
        if (wsService == null) {
            try {
                wsService = workSpaceFactoryService.newWorkspaceByLogicalName(getConfiguration().getLogicalWorkspaceServerName());
                langService = wsService.getLanguageService(null);
        }
        catch (Exception e) {
            logger.error( "", e);
        }
        
        }

    }

    /**
     * Close batch service
     */
    public synchronized void closeBatchService() {
        if (wsService != null) {
            try {
                // The language service is destroyed before its workspace, and each reference is
                // nulled in a finally block, so a later initBatchService creates a new pair even
                // when destroy fails.
                if (langService != null) {
                    try {
                        langService.destroy();
                    } catch (Exception e) {
                    } finally {
                        langService = null;
                    }
                }
                try {
                    wsService.destroy();
                } catch (Exception e) {
                    return;
                } finally {
                    wsService = null;
                }
            }catch (Exception e) {
                logger.error("" , e);
            }

        }
    }
            
    /**
     * Submit the code for execution use batch mode.
     * @param  code        code for execution
     * @return Executionresults      the results of the execution
     */
    public synchronized ExecutionResultsImpl executeInBatchMode(String code) 
        throws ServiceException, RemoteException
    {
        String sasLog = "";
        String sasOut = "";
        
        boolean sasHasError = false; 
        boolean workspaceHasError = false;
        
        StringBuffer buf = new StringBuffer();
        // Order is logon macro, validvarname option, then the caller's code; unlike
        // executeWithSession no debug trace code is added. A failure building the logon macro is
        // thrown as a RuntimeException before anything is submitted.
        buf.append(getDataStepLogonStatment(true));
        buf.append(getValidVarNameOption());
        buf.append(code);
        
        try {
            // Reset is tried on the existing language service; if it throws, including when the
            // batch service was never initialised and langService is null, the pair is torn down
            // and rebuilt before submitting.
            langService.reset();
        } catch ( Exception e ) {  // reset failed, so re-init the batch service
            closeBatchService();
            initBatchService();
        }
        
        try {
            SubmitType submit = new SubmitType();
            submit.setSourceLine(buf.toString());

            langService.submit(submit);
            
            FlushLinesInputType flushLinesRequest = new FlushLinesInputType();
            // Integer.MAX_VALUE asks for as many lines as the server will return in one flush; the
            // same request object is reused for both the log and the listing.
            flushLinesRequest.setNumLinesRequested( BigInteger.valueOf(Integer.MAX_VALUE) );

            //get the log
            LinesResponseType linesResponse = null;
            
            // The log is read before the listing, and its error check alone decides sasHasError;
            // listing contents never set an error flag.
            linesResponse = langService.flushLogLines(flushLinesRequest);  // get the SAS log
            LogList log = new LogList(linesResponse);
            sasLog =  log.getLogText();
            sasHasError = log.containsErrors();

            // get the listing output
            linesResponse = langService.flushListLines(flushLinesRequest);
            LogList list = new LogList(linesResponse);
            sasOut = list.getLogText(); 
        } catch (Throwable t) {
            // Any Throwable, including one from a rebuild that left langService null, marks a
            // workspace error while keeping whatever log text was already read.
            workspaceHasError = true;
            logger.error("", t);
        }
        
        // Null session handles are passed because the batch pair stays owned by this Executor
        // until closeBatchService.
        ExecutionResultsImpl results = new ExecutionResultsImpl(null, null, null, null, sasLog, sasOut, sasHasError, workspaceHasError);

        return results;
    }   
    
    /**
     * Submit the code for execution.
     * @param  code        code for execution
     * @param  isListingNeeded       set to true if listing should be processed
     * @return Executionresults      the results of the execution
     */
    public synchronized ExecutionResultsImpl executeWithSession(String code, boolean isListingNeeded)
        throws ServiceException, RemoteException
    {
        String sasLog = "";
        String sasOut = "";
        
        boolean sasHasError = false; 
        boolean workspaceHasError = false;
        
        StringBuffer buf = new StringBuffer();
        // Prefix order is logon macro, optional debug trace lines, optional validvarname option,
        // then the caller's code; for example with debug on and validvarname off the source is the
        // macro text, the three trace lines and the code.
        buf.append(getDataStepLogonStatment(true));
        buf.append(getDebugCode());
        buf.append(getValidVarNameOption());
        buf.append(code);
        
        WorkspaceServiceInterface workspace = null;
        LanguageServiceInterface languageService = null;
        
        try {
        	// A new workspace is created on every call instead of reusing the batch pair; the
        	// synchronized modifier still lets only one call per Executor run at a time, batch or
        	// not.
        	workspace = workSpaceFactoryService.newWorkspaceByLogicalName(getConfiguration().getLogicalWorkspaceServerName());
        	languageService = workspace.getLanguageService(null);
	        
	        SubmitType submit = new SubmitType();
	        String realCode = buf.toString();
	        submit.setSourceLine(realCode);          
	        // The full source, including the logon macro, goes through Utility.processLog before
	        // being written at debug level.
	        logger.debug(Utility.processLog(realCode));
	        languageService.submit(submit);

	        FlushLinesInputType flushLinesRequest = new FlushLinesInputType();
	        flushLinesRequest.setNumLinesRequested( BigInteger.valueOf(Integer.MAX_VALUE) );
	        //get the log
	        LinesResponseType linesResponse = null;
	        
	        linesResponse = languageService.flushLogLines(flushLinesRequest);
	        LogList log = new LogList(linesResponse);
	        sasLog =  log.getLogText();
	        sasHasError = log.containsErrors();

	        linesResponse = languageService.flushListLines(flushLinesRequest);
	        LogList list = new LogList(linesResponse);
	        sasOut = list.getLogText();
        } catch (Throwable t) { 
            workspaceHasError = true;
            logger.error("", t);
        }
   
        // The opened workspace and language service go into the results even after a failure, and
        // are null if creation failed; the caller closes them through the results, as execute
        // does.
        ExecutionResultsImpl results = new ExecutionResultsImpl(workspace, languageService, null, null, sasLog, sasOut, sasHasError, workspaceHasError);
        
    	return results;		
    } 
    
    /**
     * get the code to create an sas dataset with the user's information
     * @param withPassword  does the db connection needs the clear text password
     * @return     code to execute to get the information into the dataset
     */
    public String getDataStepLogonStatment(boolean withPassword) {
        try {
            UserContextInterface userContext = getUserSessionFactory().getLocalUser();
            
            StringBuffer buf = new StringBuffer();
            // The flag is inverted before being passed on, so withPassword true becomes false in
            // the Utility call; the macro is built from the identities of the local user session.
            String userPassMacro = Utility.getUserPassMacro(Utility.getUserInfo(userContext.getIdentities()), !withPassword);
            buf.append(userPassMacro);
            
            return buf.toString();
        } catch (Exception e) {
        	// Any failure, such as a user session factory that was never set, surfaces as an
        	// unchecked RuntimeException wrapping the cause.
        	throw new RuntimeException(e);
        }
    }

    /**
     * build the trace options that are prepended to the code when debugging is enabled
     * @return the trace code, or an empty string when debugging is off
     */
    private String getDebugCode()
    {
        String rtnVal="";
        try {
            // The three trace lines are returned only when configuration debug is on, each ending
            // with the platform line separator; otherwise the empty string adds nothing to the
            // submitted code.
            if ( getConfiguration().getDebug() ) {
                String enterSymbol = System.getProperty("line.separator");
                StringBuilder sb = new StringBuilder();
                sb.append("%global _mm_trace;")
                .append(enterSymbol)
                .append("%let _mm_trace = ON;")
                .append(enterSymbol)
                .append("options mprint symbolgen notes;")
                .append(enterSymbol);                
                rtnVal = sb.toString();
            }
            
            return rtnVal;
            
        } catch (Exception e) {
        	throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns the validvarname option followed by the platform line separator when configuration
     * enables it, otherwise an empty string; operationWithSession prepends its own unquoted form
     * of this option regardless of the setting.
     */
    private String getValidVarNameOption() {
        String rtnVal="";
        try {
            if ( getConfiguration().getValidVarName() ) {
                rtnVal = "options validvarname='any';"+System.getProperty("line.separator");
            }
            
            return rtnVal;
            
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Submit the code for execution.
     * @param  code        code for execution
     * @return Executionresults      the results of the execution
     */
    public ExecutionResultsImpl operationWithSession(String code, String tableName, String libraryStatement, int anchor, int countOfRow, boolean applyFormat )
        throws ServiceException, RemoteException
    {	
        boolean sasHasError = false; 
        boolean workspaceHasError = false;

        MMDataModel dataModel = new MMDataModel();
        WorkspaceServiceInterface workspace = null;
        LanguageServiceInterface languageService = null;
        DataServiceInterface dataService = null;
        ResultSet rs = null;
        Statement statement = null;
        Connection connection = null;

        // The pool is a process-wide singleton; the connection taken from it is handed back in the
        // finally block whether or not the query succeeded.
        DataConnectionPool dcp = DataConnectionPool.getInstance();
         
        try
        {
            workspace = workSpaceFactoryService.newWorkspaceByLogicalName(getConfiguration().getLogicalWorkspaceServerName());
            languageService = workspace.getLanguageService(null);
              
            SubmitType submit = new SubmitType();           
            // The library statement is submitted before the data connection is created;
            // validvarname=any is prepended with a plain newline on every call, whatever the
            // configuration says.
            libraryStatement = "options validvarname=any;\n" + libraryStatement;
            submit.setSourceLine(libraryStatement);
            languageService.submit( submit );

            DataConnectionServiceInterface dataConnection = null;

            // Both branches build the data service the same way; they differ only in the
            // connection, where the formatted one carries an applyFormats=true property.
            if ( applyFormat )
            {
                dataService = createDataServiceWithFormat(workspace);
                dataConnection = createDataServiceConnectionWithFormat(dataService);
            }
            else 
            {
                dataService = createDataService(workspace);
                dataConnection = createDataServiceConnection(dataService);  
            }
            
            dataConnection.setViewByRow( true );
            dataConnection.setViewByColumn( true );

            // The pool name doubles as the caller key with an _caller suffix, and the workspace
            // data connection is passed along with it.
            connection = dcp.getConnection( dcp.getName(), dcp.getName() + "_caller", dataConnection );

            // A scroll-insensitive result set is required because the code jumps to the last row
            // to count, back before the first, and later to an absolute anchor row.
            statement = connection.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY );
            rs = statement.executeQuery(code);
            rs.last();
            // getRow on the last row gives the total row count, or 0 when the query returns no
            // rows.
            int totalRowCount = rs.getRow();
            rs.beforeFirst();

            // An anchor at or past the end means the requested page is empty, so the query is
            // rerun with an always-false filter that returns no rows; for example 40 rows with
            // anchor 40 gives an empty page while totalRowCount still reports 40.
            if ( totalRowCount <= anchor )
            {   
                // impossible in current page, so directly set the result to empty.
                if(StringUtils.containsIgnoreCase(code, " where ")){
                   code = code + " and 1=0";
                }else{
                   code = code + " where 1=0"; 
                }
                
                rs = statement.executeQuery(code);
            }    
                
            // Anchor 0 leaves the cursor before the first row; otherwise absolute places the
            // cursor on row number anchor, counting from 1.
            if ( anchor != 0 )
                rs.absolute( anchor );
            
            // A negative countOfRow skips the fetch-size hint; the value is still passed to
            // fillDataModel together with the total and the anchor.
            if ( countOfRow >= 0 )
                rs.setFetchSize( countOfRow );
             
            rs.setFetchDirection(ResultSet.FETCH_FORWARD);
   
            MMDataSetReader.fillDataModel( rs, dataModel, countOfRow, totalRowCount, anchor );
        } 
        catch ( Throwable t ) {
            // Any failure marks a workspace error; the data model keeps whatever rows were filled
            // before it.
            workspaceHasError = true;
            logger.error( "", t );
        }
        finally { 
            try {
                if ( rs != null )
                {
                    rs.close();
                }
            }
            catch ( SQLException e )
            {
                e.printStackTrace();
            }
        
            try
            {
                if ( statement != null )
                {
                    statement.close();
                }
            }
            catch ( SQLException e )
            {
                e.printStackTrace();
            }
            
            // Reached even when getConnection failed, in which case connection is still null.
            dcp.freeConnection( connection );
        }
        
        // The workspace and data service are kept in the results for the caller to close; no
        // language service or log text is returned, and sasHasError stays false because no log is
        // read here.
        ExecutionResultsImpl results = new ExecutionResultsImpl( workspace, null, dataService, dataModel, null, null, sasHasError, workspaceHasError );
        
        return results;
    }

   /**
    * Requests a data service that listens for data and data member events;
    * createDataServiceWithFormat builds the same profile.
    */
   public DataServiceInterface createDataService(WorkspaceServiceInterface workspace) throws Exception {
       DataServiceEventsProfileType eventsProfile = new DataServiceEventsProfileType();
       eventsProfile.setListeningForDataEvents(true);
       eventsProfile.setListeningForDataMemberEvents(true);
       DataServiceInterface dataService = workspace.getDataService(eventsProfile);

       return dataService;
   }
   
   public DataConnectionServiceInterface createDataServiceConnection(DataServiceInterface dataService) throws Exception {
      CreateDataConnection createDataConnection = new CreateDataConnection();
      DataConnectionServiceInterface dataConnection = dataService.createDataConnection(createDataConnection);

      return dataConnection;
   }

   public DataServiceInterface createDataServiceWithFormat(WorkspaceServiceInterface workspace) throws Exception {
       DataServiceEventsProfileType eventsProfile = new DataServiceEventsProfileType();
       eventsProfile.setListeningForDataEvents(true);
       eventsProfile.setListeningForDataMemberEvents(true);
       DataServiceInterface dataService = workspace.getDataService(eventsProfile);

       return dataService;
   }
   

   /**
    * Adds applyFormats=true to the connection properties before the connection is created, which
    * is what separates this from createDataServiceConnection.
    */
   public DataConnectionServiceInterface createDataServiceConnectionWithFormat(DataServiceInterface dataService) throws Exception {
      CreateDataConnection createDataConnection = new CreateDataConnection();
     
      List<NameValuePair> pairList = createDataConnection.getProperties();
      NameValuePair applyFormatsPair = new NameValuePair();
      applyFormatsPair.setName("applyFormats");
      applyFormatsPair.setValue(Boolean.TRUE.toString());
      pairList.add(applyFormatsPair);

      DataConnectionServiceInterface dataConnection = dataService.createDataConnection(createDataConnection);

      return dataConnection;
   }
   
    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public WorkspaceFactoryServiceInterface getWorkSpaceFactoryService() {
        return workSpaceFactoryService;
    }

    public void setWorkSpaceFactoryService(
            WorkspaceFactoryServiceInterface spaceFactory) {
        workSpaceFactoryService = spaceFactory;
    }
    
    public UrlGeneratorInterface getUrlGenerator() {
        return urlGenerator;
    }

    public void setUrlGenerator(UrlGeneratorInterface urlGenerator){
        this.urlGenerator = urlGenerator;
    }

    public com.ralnoro.svcs.authentication.helper.UserSessionFactory getUserSessionFactory() {
        return userSessionFactory;
    }

    public void setUserSessionFactory(UserSessionFactory userSessionFactory) {
        this.userSessionFactory = userSessionFactory;
    }

 }
