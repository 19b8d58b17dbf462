/* Stand-in for a repository of the outside information service, over the metadata server stand-in. */
package com.ralnoro.services.information;

import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.metadata.StoredObject;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.OMRObject;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * One repository of the metadata server; search wraps the matching stored objects. Its folder tree
 * hangs from one root Tree (TreeType "BIP Root Folder"), made at first use.
 */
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

    @Override
    public String getDefaultRepositoryId() {
        return reposId;
    }

    @Override
    public String getDefaultRepositoryName() {
        for (String[] repo : server.getRepositoryList()) {
            if (repo[0].equals(reposId)) {
                return repo[1];
            }
        }
        return null;
    }

    @Override
    public String getHost() {
        return server.getSettings().getProperty("metadata.host");
    }

    public OMRObject.Folder getRootFolder() {
        synchronized (server) {
            for (StoredObject tree : server.find(reposId, "Tree")) {
                if ("BIP Root Folder".equals(tree.get("TreeType"))) {
                    return new OMRObject.Folder(tree);
                }
            }
            StoredObject root = server.create(reposId, "Tree");
            root.set("Name", getDefaultRepositoryName());
            root.set("TreeType", "BIP Root Folder");
            return new OMRObject.Folder(root);
        }
    }

    @Override
    public List<FolderInterface> getRootFolders() throws ServiceException {
        List<FolderInterface> folders = new ArrayList<>();
        for (Object child : getRootFolder().getChildren()) {
            if (child instanceof FolderInterface) {
                folders.add((FolderInterface) child);
            }
        }
        return folders;
    }

    /** The object at the path in this repository, null if there is none. */
    public MetadataInterface getObjectByPath(PathUrl path) throws ServiceException {
        OMRObject.Folder folder = getRootFolder();
        for (String name : path.getFolders()) {
            folder = (OMRObject.Folder) folder.getSubfolder(name);
            if (folder == null) {
                return null;
            }
        }
        if (path.getName().isEmpty()) {
            return folder;
        }
        return folder.getItemByType(path.getName(), path.getType());
    }

    @Override
    public MetadataInterface newMetadata(MetadataInterface parent, String name, String type) throws ServiceException {
        if (parent instanceof OMRObject.Folder) {
            return ((OMRObject.Folder) parent).addNewItem(name, type);
        }
        StoredObject o = server.create(reposId, type);
        o.set("Name", name);
        return OMRObject.wrap(o);
    }

    /** Objects are stored when they are made: there is nothing to add. */
    @Override
    public void addEntity(MetadataInterface entity) {
    }

    @Override
    public ServerInterface getServer() {
        return new OMIServer(server);
    }

    @Override
    public UserContextInterface getUserContext() throws ServiceException {
        return new UserService().newUserContext(server.getSettings().getProperty("secure.userid"));
    }
}
