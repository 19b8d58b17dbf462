/*
 * Stand-in for the engine's JDBC connection over a workspace data connection: an H2 connection to
 * the database that holds the session's data.
 */
package com.ralnoro.svcs.jdbc.ws;

import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;

import java.sql.SQLException;
import java.util.Properties;

import org.h2.jdbc.JdbcConnection;

/** A java.sql.Connection to the database of the data connection. */
public class WSConnectionImpl extends JdbcConnection {

    public WSConnectionImpl(DataConnectionServiceInterface dataConnection) throws SQLException {
        super(dataConnection.getDataUrl(), new Properties(), null, null, false);
    }
}
