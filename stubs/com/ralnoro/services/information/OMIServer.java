/* Stand-in for the metadata server entry of the outside information service. */
package com.ralnoro.services.information;

import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.OMRObject;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata server stand-in as a server of the information service, named by metadata.server.name
 * at metadata.host, in the domain secure.domain. Changes are written to the store at once, so there
 * is nothing pending to flush or clear.
 */
public class OMIServer implements ServerInterface {
    private final MetadataServer server;

    public OMIServer(MetadataServer server) {
        this.server = server;
    }

    @Override
    public RepositoryInterface getFoundationRepository() {
        return new OMIRepository(server, server.getFoundationId());
    }

    @Override
    public String getName() {
        return server.getSettings().getProperty("metadata.server.name");
    }

    @Override
    public String getHost() {
        return server.getSettings().getProperty("metadata.host");
    }

    @Override
    public String getDomain() {
        return server.getSettings().getProperty("secure.domain");
    }

    @Override
    public List<String> getRepositoryNames() {
        List<String> names = new ArrayList<>();
        for (String[] repo : server.getRepositoryList()) {
            names.add(repo[1]);
        }
        return names;
    }

    @Override
    public RepositoryInterface getRepository(String name) throws ServiceException {
        String id = server.getRepositoryId(name);
        if (id == null) {
            throw new ServiceException("No repository " + name);
        }
        return new OMIRepository(server, id);
    }

    @Override
    public List search(FilterInterface filter) throws ServiceException {
        List<Object> result = new ArrayList<>();
        for (String[] repo : server.getRepositoryList()) {
            result.addAll(new OMIRepository(server, repo[0]).search(filter));
        }
        return result;
    }

    /** The user's "My Folder" under User Folders/USER of the foundation repository, made at first use. */
    @Override
    public MetadataInterface getHomeFolder(UserContextInterface user, UserFolderType type, FilterInterface filter)
            throws ServiceException {
        OMRObject.Folder folder = ((OMIRepository) getFoundationRepository()).getRootFolder();
        for (String name : new String[] {"User Folders", server.getSettings().getProperty("secure.userid"), "My Folder"}) {
            OMRObject.Folder sub = (OMRObject.Folder) folder.getSubfolder(name);
            folder = sub != null ? sub : (OMRObject.Folder) folder.addNewItem(name, "Folder");
        }
        return folder;
    }

    @Override
    public void clearPendingChanges(boolean all) {
    }

    public void flush() {
    }

    public MdFactory getMdFactory() {
        return new MdFactory(server);
    }

    public MdObjectStore getObjectStore() {
        return new MdObjectStore();
    }
}
