/* Stand-in for the object factory of the outside information service. */
package com.ralnoro.services.information;

import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.OMRObject;

/** Turns objects of the remote metadata API into information service objects. */
public final class Factory {
    private static final Factory INSTANCE = new Factory();

    private Factory() {
    }

    public static Factory getInstance() {
        return INSTANCE;
    }

    /** The information service object of the remote object; each stored object knows its own repository. */
    public MetadataInterface processWithRepository(Object entity, RepositoryInterface repository) {
        return OMRObject.wrap(((OMRObject) entity).getStoredObject());
    }
}
