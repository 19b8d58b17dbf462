/* Stand-in for the user service: knows the one user of the settings (secure.userid), its domain
   (secure.domain) and granted actions (secure.actions, a comma list). */
package com.ralnoro.services.user;

import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.services.ServiceException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** Hands out user contexts of the settings' user. */
public class UserService implements UserServiceInterface {
    private final MetadataServer server = MetadataServer.getInstance();

    public UserContextInterface newUserContext(String userName) throws ServiceException {
        Properties settings = server.getSettings();
        if (!userName.equals(settings.getProperty("secure.userid"))) {
            throw new ServiceException("Unknown user " + userName);
        }
        List<String> actions = Arrays.stream(settings.getProperty("secure.actions", "").split(","))
                .map(String::trim).filter(a -> !a.isEmpty()).toList();
        return new UserContext(server, userName, settings.getProperty("secure.password"),
                settings.getProperty("secure.domain"), actions);
    }

    @Override
    public UserContextInterface fromByteArray(byte[] bytes) throws ServiceException {
        return newUserContext(new String(bytes, StandardCharsets.UTF_8));
    }
}
