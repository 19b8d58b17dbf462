/*
 * Holds the database settings and one JDBC connection in static fields that UDFUtilities reads
 * directly. Constructing an instance overwrites those statics, opens the connection through
 * TeradataConnectionUtil with READ_COMMITTED isolation and auto-commit off, and starts an update
 * log. postUDFProcess then hands the exported project to RtssServiceLogic and closes the
 * connection. Because this state is static, the settings of the most recently constructed instance
 * apply to every caller. setDBSchema has to run before DB2 or Greenplum statements are built, or
 * their prefix becomes "null.".
 */
package com.ralnoro.analytics.modelmanager.server.teradata;

import com.ralnoro.analytics.modelmanager.client.ExportedProject;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PublishedModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;


public class UpdateService {

	public static String UDFName;
    public static String hostIP;
    public static String dbType;
    public static String dbname;
    public static String dbuser;
    public static String dbSchema;
    public static char[] dbPassword;
    

    public static boolean deleteUDFFlag = false;

    public static Connection con;
    public static Write2UpdateLog updateLog;

    private static RtssServiceLogic rtsslogic;
    private ExportedProject candidate;
    private boolean isProjectLevel;
    
    static {
    	hostIP = null;
    	dbType = null;
    	dbname = null;
    	dbuser = null;
    	// Starts as an empty array rather than null.
    	dbPassword = new char[0];
    	dbSchema = null;
    	
    }
    
    public UpdateService(String name, ExportedProject prj, boolean isProjectLevel, String databaseType, String
                         user, String password, String databaseName, String server) {
    	
        // These assignments through this write static fields, so they replace the settings of any
        // earlier instance.
        this.UDFName = name;
        this.candidate = prj;
        this.hostIP = server;
        this.dbname = databaseName;
        this.dbuser = user;
        this.dbType = databaseType;
        // A blank password leaves dbPassword as it was, either the empty array or a value from an
        // earlier instance.
        if(StringUtils.isNotBlank(password))
        {
        	this.dbPassword = new char[password.length()] ;
        	this.dbPassword = password.toCharArray() ;
        }

        this.isProjectLevel = isProjectLevel;

        try {
            TeradataConnectionUtil connectionUtil = new TeradataConnectionUtil();
            connectionUtil.dbConnect(dbType);
            con = connectionUtil.getCon();
            try {
                con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                // With auto-commit off, every write needs an explicit commit to persist. A failure
                // here is only logged, and construction continues.
                con.setAutoCommit(false);
            } catch (SQLException ex) {
                Logger.getLogger(UpdateService.class.getName()).log(Level.SEVERE, null, ex);
            }

            updateLog = new Write2UpdateLog();
            String msg = "Starting new update service date = " + new Date() + " by user = " + user + " to DB = " + databaseName;
            updateLog.write2Log(Write2UpdateLog.START_UPDATE_SERVICE, Write2UpdateLog.INFO, msg, dbType);

        } catch (ClassNotFoundException ex) {
            Logger.getLogger(UpdateService.class.getName()).log(Level.SEVERE, null, ex);
            // A missing driver class stops construction. The static settings have already been
            // overwritten by then, while con keeps its previous value.
            throw new RuntimeException(ex);
        }
    }
    
    
    public static void setDBSchema(String schema) {
    	dbSchema = schema;
    }
    
    
    /**
     * Must be called after construction, since it uses candidate, isProjectLevel and the open
     * connection. Inside this method dbType refers to the parameter, not the static field.
     */
    public void postUDFProcess(String dbType, ProjectInterface currentProject, AnalyticalModelInterface currentModel, PublishedModelInterface publishedModelFolder) {

        
         /*
          * This is where we will call the begin point of the logic class
          */
        try {
            rtsslogic = new RtssServiceLogic(candidate, isProjectLevel, dbType, currentProject, currentModel, publishedModelFolder);
        } finally {
            try {
                // This closes the shared static connection, also when the logic class throws, so
                // UDFUtilities calls made afterwards have no open connection until a new
                // UpdateService is constructed.
                con.close();
            } catch (SQLException e) {
                String msg = "Error while running the Logic class closing database connection: date = " + new Date() + " by user = " + dbname;
                updateLog.write2Log(Write2UpdateLog.EXIT_ON_ERROR, Write2UpdateLog.ERROR, msg, dbType);
                e.printStackTrace();
            }
        }

    }
    
}
