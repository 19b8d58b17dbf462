/*
 * Records one row in rollback_error_log for a project whose update failed. It takes the project id
 * and name, and the exported model's id and code revision, from the ExportedProject, and adds a
 * GMT timestamp. It uses the static UpdateService.con connection captured at construction, chooses
 * the INSERT form by database type and commits at once. Errors are passed to SqlErrorHandler and
 * logged, not rethrown here.
 */
package com.ralnoro.analytics.modelmanager.server.teradata;

import com.ralnoro.analytics.modelmanager.client.ExportedProject;
import com.ralnoro.analytics.modelmanager.server.teradata.errors.SqlErrorHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @Desc: To save the project model meta data information for error log to rollback
 */
public class WriteUpdateError4Rollback {
    
    private Connection con;
    private TimeZone tz_gmt = TimeZone.getTimeZone("GMT");
    private SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String udfSignature;

    public WriteUpdateError4Rollback() {
        sdformat.setTimeZone(tz_gmt);
        // Same shared connection as Write2UpdateLog; UpdateService.con must be set before
        // construction, and a later change to it is not seen.
        this.con = UpdateService.con;
    }
    
    
    public void insertError(ExportedProject prj, String dbType){
        
        PreparedStatement ps=null;
        try {
            String dt = sdformat.format(new Date());
            // Same GMT round trip as in Write2UpdateLog: the stored timestamp has GMT clock fields
            // at second precision, for example 12:05:09 when the local clock at UTC+2 reads
            // 14:05:09.
            Timestamp now = Timestamp.valueOf(dt);

            if (dbType.equalsIgnoreCase("Teradata")) {
                ps = con.prepareStatement("insert into rollback_error_log(\"version\", \"project_uuid \", \"project_name\", \"model_uuid\", \"code_revision_no\", \"update_attempted_at\") values(?,?,?,?,?,?);");
            } else if (dbType.equalsIgnoreCase("Netezza")) {
                // Netezza draws id from rollback_error_log_seq; DB2 and Greenplum qualify the
                // table with UpdateService.dbSchema.
                ps = con.prepareStatement("insert into rollback_error_log(id,version,project_uuid,project_name,model_uuid,code_revision_no,update_attempted_at) values((SELECT NEXT VALUE FOR rollback_error_log_seq),?,?,?,?,?,?);");
            } else if (dbType.equalsIgnoreCase("DB2")) {
            	 String sql = MessageFormat.format("insert into {0}.rollback_error_log(version,project_uuid,project_name,model_uuid,code_revision_no,update_attempted_at) values(?,?,?,?,?,?)",UpdateService.dbSchema);
            	
                 ps = con.prepareStatement(sql);
             
            }        	
            else if (dbType.equalsIgnoreCase("Greenplum")) {
           	 	String sql = MessageFormat.format("insert into {0}.rollback_error_log(version,project_uuid,project_name,model_uuid,code_revision_no,update_attempted_at) values(?,?,?,?,?,?);",UpdateService.dbSchema);
                ps = con.prepareStatement(sql);
            } 
            ps.setDouble(1, 1.0);   
            ps.setString(2,prj.getPrjID());
            ps.setString(3, prj.getPrjName());
            // prj must carry an exported model, since its id and code revision fill the fourth and
            // fifth parameters.
            ps.setString(4,prj.getExportedModel().getModelID());          
            ps.setString(5,prj.getExportedModel().getCodeRevision());            
            ps.setTimestamp(6,now);
            ps.executeUpdate();
            // Commits everything pending on the shared connection, not only this row.
            con.commit();
    
        } catch (SQLException ex) {
            SqlErrorHandler.SQLExHandler(ex, dbType);
            // Logged under Write2UpdateLog's logger name, so these entries appear alongside that
            // class's logs.
            Logger.getLogger(Write2UpdateLog.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(Write2UpdateLog.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
}
