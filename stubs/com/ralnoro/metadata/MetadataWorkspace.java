/* Stand-in for the metadata workspace of the outside metadata library: connects to the metadata
   server stand-in at the address of the settings (metadata.host, metadata.port). */
package com.ralnoro.metadata;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IOMI;

import java.util.Properties;

/** Makes connections to the metadata server. */
public final class MetadataWorkspace {
    private static final MetadataWorkspace WORKSPACE = new MetadataWorkspace();

    private MetadataWorkspace() {
    }

    public static MetadataWorkspace getWorkspace() {
        return WORKSPACE;
    }

    /** A connection for the settings' user (secure.userid, secure.password). */
    public IOMI makeOMRConnection(String host, String port, String user, String password) throws GenericError {
        MetadataServer server = MetadataServer.getInstance();
        Properties settings = server.getSettings();
        if (!settings.getProperty("metadata.host").equals(host) || !settings.getProperty("metadata.port").equals(port)) {
            throw new GenericError("No metadata server at " + host + ":" + port);
        }
        if (!settings.getProperty("secure.userid").equals(user) || !settings.getProperty("secure.password").equals(password)) {
            throw new GenericError("Access denied for " + user);
        }
        return new OMRConnection(server);
    }
}
