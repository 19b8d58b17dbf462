/*
 * Two shared string constants, one naming mining results and one the default repository.
 */
package com.ralnoro.analytics.modelmanager.server;

public class Constants {
    public static final String MININGRESULTS = "MiningResults";
    public static final String DEFAULT_REPO = "ModelManagerDefaultRepo";
}
