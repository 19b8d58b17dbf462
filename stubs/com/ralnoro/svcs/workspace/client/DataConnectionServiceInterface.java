/* Stand-in for the data connection of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client;

/** A connection to the session's data, opened through com.ralnoro.svcs.jdbc.ws.WSConnectionImpl. */
public interface DataConnectionServiceInterface {
    void setViewByRow(boolean viewByRow);

    void setViewByColumn(boolean viewByColumn);

    /** The JDBC URL of the database that holds the session's data. */
    String getDataUrl();
}
