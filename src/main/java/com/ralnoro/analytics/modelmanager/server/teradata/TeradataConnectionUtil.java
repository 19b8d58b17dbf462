/*
 * Opens a JDBC connection using host, database name, user and password held statically on
 * UpdateService, choosing the URL form and driver class by database type, compared ignoring case.
 * dbConnect must succeed before getCon or setAutoCommit are useful, since the connection lives in
 * a single field. SQL failures are logged and passed to SqlErrorHandler, while driver
 * instantiation failures are logged and printed.
 */
package com.ralnoro.analytics.modelmanager.server.teradata;

import com.ralnoro.analytics.modelmanager.server.teradata.errors.SqlErrorHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class to create database connection
 * 
 *
 */
public class TeradataConnectionUtil {

    private Connection con;

    private static Logger logger = LogManager.getLogger(TeradataConnectionUtil.class.getName());

    private TimeZone tz_gmt = TimeZone.getTimeZone("GMT");

    private SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TeradataConnectionUtil() {
        // Makes the formatter render timestamps in GMT instead of the JVM's default zone.
        sdformat.setTimeZone(tz_gmt);
    }

    // SQL to DB connection.
    public void dbConnect(String dbType) throws ClassNotFoundException {

        String hostIP = UpdateService.hostIP;
        String dbname = UpdateService.dbname;
        String dbuser = UpdateService.dbuser;
        String url = "";
        String driver = "";

        // Check to see what database was called for
        if (dbType.equalsIgnoreCase(SQLStatementDefinitions.dbTeradata)) {
            // For Teradata a host may carry a port: "dbhost:1025" gives server "dbhost" and
            // DBS_PORT=1025. With no colon, or a colon at index 0, the whole value is used as the
            // host.
            int colonIndex = hostIP.indexOf(":");
            String port = "";
            String mmserver = "";

            if (colonIndex > 0) {
                mmserver = hostIP.substring(0, colonIndex);
                port = hostIP.substring(colonIndex + 1);
                url = "jdbc:teradata://" + mmserver + "/DATABASE=" + dbname + ",DBS_PORT=" + port + ",TMode=ANSI";

            } else {
                url = "jdbc:teradata://" + hostIP + "/DATABASE=" + dbname + ",TMode=ANSI";
            }
            driver = SQLStatementDefinitions.driverTeradata;
        } else if (dbType.equalsIgnoreCase(SQLStatementDefinitions.dbNetezza)) {
            url = "jdbc:netezza://" + hostIP + "/" + dbname;
            driver = SQLStatementDefinitions.driverNetezza;
        } else if (dbType.equalsIgnoreCase(SQLStatementDefinitions.dbDB2)) {
            url = "jdbc:db2://" + hostIP + "/" + dbname;
            driver = SQLStatementDefinitions.driverDB2;
        } else if (dbType.equalsIgnoreCase(SQLStatementDefinitions.dbGreenplum)) {
            url = "jdbc:postgresql://" + hostIP + "/" + dbname;
            driver = SQLStatementDefinitions.driverGreenplum;
        }

        // A type matching none of the four branches leaves driver and url as empty strings.
        // ClassNotFoundException from loading the driver is not caught here and reaches the
        // caller.
        try {
            getClass().getClassLoader().loadClass(driver).newInstance();
            // con is assigned only when getConnection succeeds, so after a SQLException it keeps
            // its previous value, which is null on a first call.
            con = DriverManager.getConnection(url, dbuser, String.valueOf(UpdateService.dbPassword));

            // READ_COMMITTED isolation is set on every new connection.
            con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        } catch (SQLException ex) {

            logger.error(ex);

            SqlErrorHandler.SQLExHandler(ex, dbType);

        } catch (InstantiationException e) {
            logger.error(e);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    public Connection getCon() {
        return con;
    }

    public void setAutoCommit(boolean flag) {
        try {
            // Calling this before any successful dbConnect leaves con null, giving a
            // NullPointerException that this catch does not handle.
            con.setAutoCommit(flag);
        } catch (SQLException e) {
            logger.error(e);
        }
    }

}
