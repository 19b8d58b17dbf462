/* Stand-in for the local information service of the outside information service, over the metadata
   server stand-in. */
package com.ralnoro.services.information;

import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The repositories of the metadata server stand-in, each a RepositoryDef in the settings' domain
 * (secure.domain); groups of repositories come from metadata.repository.groups (Group:Repo,Repo;...).
 */
public class InformationService implements InformationServiceInterface {
    private final MetadataServer server = MetadataServer.getInstance();

    @Override
    public List<RepositoryDef> getReposDefs() {
        List<RepositoryDef> defs = new ArrayList<>();
        for (String[] repo : server.getRepositoryList()) {
            defs.add(new RepositoryDef(repo[1], domain()));
        }
        return defs;
    }

    private String domain() {
        return server.getSettings().getProperty("secure.domain");
    }

    @Override
    public RepositoryGroup getRepositoryGroup(String name) {
        for (String entry : server.getSettings().getProperty("metadata.repository.groups", "").split(";")) {
            String[] nv = entry.split(":", 2);
            if (nv.length == 2 && nv[0].trim().equals(name)) {
                return new RepositoryGroup(Arrays.asList(nv[1].trim().split("\\s*,\\s*")));
            }
        }
        return null;
    }

    @Override
    public RepositoryInterface connect(UserContextInterface user, RepositoryDef def) throws ServiceException {
        String id = server.getRepositoryId(def.getName());
        if (id == null) {
            throw new ServiceException("No repository " + def.getName());
        }
        return new OMIRepository(server, id);
    }

    @Override
    public ServerInterface connect(UserContextInterface user, ServerDef def) throws ServiceException {
        OMIServer omi = new OMIServer(server);
        if (!omi.getName().equals(def.getName())) {
            throw new ServiceException("No server " + def.getName());
        }
        return omi;
    }

    @Override
    public MetadataInterface getObjectByPath(UserContextInterface user, PathUrl path) throws ServiceException {
        String id = server.getRepositoryId(path.getRepository());
        if (id == null) {
            throw new ServiceException("No repository " + path.getRepository());
        }
        return new OMIRepository(server, id).getObjectByPath(path);
    }

    @Override
    public MetadataInterface newMetadata(UserContextInterface user, String name, RepositoryInterface repository, String type)
            throws ServiceException {
        return ((OMIRepository) repository).newMetadata(null, name, type);
    }
}
