/* Stand-in for a user context of the outside user service. */
package com.ralnoro.services.user;

import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.metadata.StoredObject;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.OMRPerson;
import com.ralnoro.services.security.ApplicationAuthorization;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The user's person is the foundation repository's Person of the user's name. */
class UserContext implements UserContextInterface {
    private final MetadataServer server;
    private final String userName;
    private final String password;
    private final String domain;
    private final List<String> actions;
    private boolean destroyed;

    UserContext(MetadataServer server, String userName, String password, String domain, List<String> actions) {
        this.server = server;
        this.userName = userName;
        this.password = password;
        this.domain = domain;
        this.actions = actions;
    }

    private void check() throws RemoteException {
        if (destroyed) {
            throw new RemoteException("The user context of " + userName + " is destroyed");
        }
    }

    @Override
    public IdentityInterface getPerson() throws RemoteException {
        check();
        for (StoredObject o : server.find(server.getFoundationId(), "Person")) {
            if (userName.equals(o.get("Name"))) {
                return new OMRPerson(o);
            }
        }
        return null;
    }

    @Override
    public List<UserIdentityInterface> getIdentities() throws RemoteException {
        check();
        // Exactly one identity is returned here, primary and in the domain from the settings, so
        // getIdentityByDomain gives null for every other domain.
        return List.of(new SimpleUserIdentity(userName, password, domain, true));
    }

    @Override
    public List<ApplicationAuthorization> getActions(String application) throws RemoteException {
        // The application argument is ignored in this stub: every action in secure.actions is
        // granted for every application, so getGrantedApplicationActions yields the same set
        // whichever applications are asked for.
        check();
        List<ApplicationAuthorization> result = new ArrayList<>();
        for (String action : actions) {
            result.add(new ApplicationAuthorization(action));
        }
        return result;
    }

    @Override
    public ServerInterface getAuthServer() throws RemoteException {
        check();
        return new OMIServer(server);
    }

    @Override
    public List<ServerInterface> getServers() throws RemoteException {
        return List.of(getAuthServer());
    }

    @Override
    public UserIdentityInterface getIdentityByDomain(String domain) throws RemoteException {
        for (UserIdentityInterface identity : getIdentities()) {
            if (identity.getDomain().equals(domain)) {
                return identity;
            }
        }
        return null;
    }

    @Override
    public Map<String, ApplicationAuthorization> getGrantedApplicationActions(String[] applications) throws RemoteException {
        Map<String, ApplicationAuthorization> granted = new LinkedHashMap<>();
        for (String application : applications) {
            for (ApplicationAuthorization action : getActions(application)) {
                granted.put(action.getActionIdentifier(), action);
            }
        }
        return granted;
    }

    @Override
    public byte[] toByteArray() throws RemoteException {
        check();
        return userName.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
