/*
 * Appends one row to the update_log table per call, recording an action code, a message type and
 * message text with a GMT timestamp. It writes through the static UpdateService.con connection
 * captured at construction, picks the INSERT form by database type, and commits straight away.
 * Failures are logged through java.util.logging and are not passed back to the caller.
 */
package com.ralnoro.analytics.modelmanager.server.teradata;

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

public class Write2UpdateLog {

    /**
     * Message-type codes for the msgType argument.
     */
    public static final String INFO = "10";
    public static final String WARNING= "20";
    public static final String ERROR = "30";
    
    /**
     * Action codes for the action argument.
     */
    public static final String START_UPDATE_SERVICE="100";
    public static final String GET_PROJECT_CANDIDATES="110";
    public static final String GET_PROJECT_CANDIDATE_COUNT="120";
    public static final String CREATE_UDF="200";
    public static final String LOADING_META_TABLES="300";
    public static final String ROLLBACK="400";
    public static final String EXIT_ON_ERROR = "410";   
    public static final String EXIT_ON_NO_UPDATES="480";
    public static final String EXIT_ON_SUCCESS="490";
    public static final String RETRY_MM_CONNECT = "500";
    public static final String RETRY_LOAD_META_TABLES = "510";
    public static final String CONNECT_MODEL_MANAGER="600";
    public static final String DROPPING_UDF="700";
    
    private Connection con;
    private TimeZone tz_gmt = TimeZone.getTimeZone("GMT");
    /**
     * Formats to the second, in GMT once the constructor sets the zone.
     */
    private SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public Write2UpdateLog() {
        sdformat.setTimeZone(tz_gmt);         
        // Copies the connection reference at construction, so UpdateService.con must already be
        // open; a later change to that field is not seen.
        this.con = UpdateService.con;
    }
    
    public void write2Log(String action, String msgType, String msg, String dbType) {
        
        PreparedStatement ps=null;
        try {
            String dt = sdformat.format(new Date());
            // The GMT wall-clock text is parsed back in the JVM default zone, so the stored
            // timestamp carries GMT clock fields: 14:05:09 local time at UTC+2 is stored as
            // 12:05:09.
            Timestamp now  = Timestamp.valueOf(dt);

            // Teradata uses quoted column names, Netezza takes id from update_log_seq, and DB2 and
            // Greenplum prefix the table with UpdateService.dbSchema.
            if (dbType.equalsIgnoreCase("Teradata")) {
                ps = con.prepareStatement("insert into update_log(\"version\", \"action_type\", \"msg_type\", \"msg_value\", \"when_created\") values(?,?,?,?,?)");
           
            } else if (dbType.equalsIgnoreCase("Netezza")) {
                ps = con.prepareStatement("insert into update_log(id,version,action_type, msg_type,msg_value, when_created) values((SELECT NEXT VALUE FOR update_log_seq),?,?,?,?,?);");
            
            } else if (dbType.equalsIgnoreCase("DB2")) {

                String statement = MessageFormat.format("insert into {0}.update_log(version,action_type, msg_type,msg_value, when_created) values(?,?,?,?,?)",UpdateService.dbSchema);
                ps = con.prepareStatement(statement);
                
            }else if (dbType.equalsIgnoreCase("Greenplum")) {
    			String statement = MessageFormat.format("insert into {0}.update_log(version,action_type, msg_type,msg_value, when_created) values(?,?,?,?,?)",UpdateService.dbSchema);
                ps = con.prepareStatement(statement);
    		}

            // The version column is always 1.0.
            ps.setDouble(1, 1.0);
            ps.setString(2,action);
            ps.setString(3,msgType);
            ps.setString(4, msg);
            ps.setTimestamp(5,now);
            ps.executeUpdate();
            // commit ends the whole transaction on the shared connection, not only this insert.
            con.commit();

        } catch (SQLException ex) {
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
