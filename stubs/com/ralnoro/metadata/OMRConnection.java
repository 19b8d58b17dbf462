/* Stand-in for a connection to the metadata server: hands its requests to the store of MetadataServer. */
package com.ralnoro.metadata;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurityPackage.NoCredential;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.StringHolder;

/** The request and security interfaces of one connection. */
class OMRConnection extends LocalObject implements IOMI, ISecurity {
    private final MetadataServer server;

    OMRConnection(MetadataServer server) {
        this.server = server;
    }

    @Override
    public int DoRequest(String inString, StringHolder outString) throws GenericError {
        outString.value = server.doRequest(inString);
        return 0;
    }

    @Override
    public int GetRepositories(StringHolder repositories, int flags, String options) {
        repositories.value = server.getRepositories();
        return 0;
    }

    @Override
    public int UpdateMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
            throws GenericError {
        outMetadata.value = server.updateMetadata(inMetadata);
        return 0;
    }

    /** The credential of a person of the foundation repository is the person's id. */
    @Override
    public void GetCredentials(String userId, StringHolder credential) throws NoCredential {
        for (StoredObject person : server.find(server.getFoundationId(), "Person")) {
            if (person.get("Name").equals(userId)) {
                credential.value = person.getId();
                return;
            }
        }
        throw new NoCredential("No credential for " + userId);
    }

    @Override
    public org.omg.CORBA.Object _duplicate() {
        return this;
    }
}
