package com.ralnoro.analytics.modelmanager.core;

/** The server's summary information; made once when the server starts. */
public class SummaryInfoImpl {
    private static final SummaryInfoImpl instance = new SummaryInfoImpl();

    public static SummaryInfoImpl getInstance() {
        return instance;
    }
}
