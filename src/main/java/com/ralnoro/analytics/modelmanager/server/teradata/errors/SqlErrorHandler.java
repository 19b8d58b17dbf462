/*
 * Reports a caught SQLException by printing its SQL state, error code and stack trace to standard
 * output, logging them at SEVERE through java.util.logging, and writing them to UpdateService's
 * update log. If any of this reporting throws, the original exception is rethrown in unchecked
 * form along with the reporting failure.
 */
package com.ralnoro.analytics.modelmanager.server.teradata.errors;

import com.ralnoro.analytics.modelmanager.server.teradata.UpdateService;
import com.ralnoro.analytics.modelmanager.server.teradata.Write2UpdateLog;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SqlErrorHandler {

    public static void SQLExHandler(SQLException ex, String dbType) {
        System.out.println("*** SQLException caught ***");
        try {
            System.out.println("SQLState: " + ex.getSQLState());
            System.out.println("Error code: " + ex.getErrorCode());
            ex.printStackTrace();
            System.out.println();

            String errMsgState = "SQLState: " + ex.getSQLState();
            String errMsg = "Error code: " + ex.getErrorCode();
            Logger.getLogger(SqlErrorHandler.class.getName()).log(Level.SEVERE, errMsgState + " " + errMsg, ex);

            // State and error code go in as two separate log entries, both tagged "30" and ERROR,
            // with the caller's dbType passed through.
            UpdateService.updateLog.write2Log("30", Write2UpdateLog.ERROR, errMsgState, dbType);
            UpdateService.updateLog.write2Log("30", Write2UpdateLog.ERROR, errMsg, dbType);
        } catch (Exception e) {
            String sqlMessage = ex.getLocalizedMessage();
            String reportMessage = e.getLocalizedMessage();
            String msg = null;

            // The messages are joined with a newline: SQL message "A" and reporting failure "B"
            // give "A\nB". If both are null or empty, msg stays null and the RuntimeException has
            // no message.
            if (sqlMessage != null && !sqlMessage.equals("")) {
                msg = sqlMessage;
            }
            if (reportMessage != null && !reportMessage.equals("")) {
                msg = (msg == null) ? reportMessage : msg + "\n" + reportMessage;
            }

            throw new RuntimeException(msg);
        }
    }
}
