package com.ralnoro.analytics.modelmanager.server;

import java.sql.Connection;

/**
 * A connection handed out by DataConnectionPool: who took it and when.
 */
public class UsingConnection {

    private String caller;
    private long since = System.currentTimeMillis();

    public UsingConnection(Connection connection, String caller) {
        this.caller = caller;
    }

    public String getCaller() {
        return caller;
    }

    /** Milliseconds since the connection was handed out. */
    public long getUsingTime() {
        return System.currentTimeMillis() - since;
    }
}
