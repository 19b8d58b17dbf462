/* Stand-in for the metadata server entry of the outside information service. */
package com.ralnoro.services.information;

import com.ralnoro.metadata.MetadataServer;

/** The metadata server stand-in as a server of the information service. */
public class OMIServer implements ServerInterface {
    private final MetadataServer server;

    public OMIServer(MetadataServer server) {
        this.server = server;
    }

    @Override
    public RepositoryInterface getFoundationRepository() {
        return new OMIRepository(server, server.getFoundationId());
    }
}
