/* Stand-in for the object factory of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.metadata.StoredObject;
import com.ralnoro.services.information.metadata.OMRObject;

/** Makes objects in the metadata server's store and gives its connection. */
public class MdFactory {
    private final MetadataServer server;

    public MdFactory(MetadataServer server) {
        this.server = server;
    }

    /** A connection to the metadata server. */
    public static class Connection {
        private final IOMI handle;

        Connection(IOMI handle) {
            this.handle = handle;
        }

        public IOMI getCMRHandle() {
            return handle;
        }
    }

    public Connection getConnection() {
        return new Connection(server.connect());
    }

    /**
     * A new object of the type, named name, in the repository whose short id (A5000001) is given; the
     * id argument is ignored, the store gives the id.
     */
    public MdObject createComplexMetadataObject(MdObjectStore store, String id, String name, String type, String shortReposId)
            throws MdException {
        for (String[] repo : server.getRepositoryList()) {
            if (repo[0].endsWith("." + shortReposId)) {
                StoredObject o = server.create(repo[0], type);
                o.set("Name", name);
                return (MdObject) OMRObject.wrap(o);
            }
        }
        throw new MdException("No repository " + shortReposId);
    }
}
