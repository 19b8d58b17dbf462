/* Stand-in for the object store of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

import com.ralnoro.metadata.MetadataServer;

/** The unit of work objects are made in; the stand-in writes to the store at once, so there is nothing to hold. */
public class MdObjectStore {
    private final MetadataServer server;

    public MdObjectStore(MetadataServer server) {
        this.server = server;
    }

    public MetadataServer getServer() {
        return server;
    }
}
