/* Stand-in for a repository of the outside information service, over the metadata server stand-in. */
package com.ralnoro.services.information;

import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.metadata.StoredObject;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.OMRObject;

import java.util.ArrayList;
import java.util.List;

/** One repository of the metadata server; search wraps the matching stored objects. */
public class OMIRepository implements OMIRepositoryInterface {
    private final MetadataServer server;
    private final String reposId;

    public OMIRepository(MetadataServer server, String reposId) {
        this.server = server;
        this.reposId = reposId;
    }

    @Override
    public List search(FilterInterface filter) throws ServiceException {
        if (filter.getAttribute() != null && filter.getCondition() != FilterInterface.EQUALS) {
            throw new ServiceException("Unsupported filter condition " + filter.getCondition());
        }
        List<Object> result = new ArrayList<>();
        for (StoredObject o : server.find(reposId, filter.getType())) {
            if (filter.getAttribute() == null || String.valueOf(filter.getValue()).equals(o.get(filter.getAttribute()))) {
                result.add(OMRObject.wrap(o));
            }
        }
        return result;
    }
}
