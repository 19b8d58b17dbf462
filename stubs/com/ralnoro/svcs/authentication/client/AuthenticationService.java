/* Stand-in for the authentication service: accepts the one user of the settings (secure.userid,
   secure.password) and remembers the key of each sign-in. */
package com.ralnoro.svcs.authentication.client;

import com.ralnoro.svcs.config.client.SettingsFile;

import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Signs in the settings' user. */
public class AuthenticationService implements AuthenticationServiceInterface {
    private static final Map<String, String> SIGNED_IN = new ConcurrentHashMap<>();

    @Override
    public SecurityContext logon(String userName, String password) throws AuthenticationException {
        Properties settings = SettingsFile.load();
        if (userName == null || !userName.equals(settings.getProperty("secure.userid"))
                || !settings.getProperty("secure.password", "").equals(password)) {
            throw new AuthenticationException("Sign-in refused for " + userName);
        }
        SecurityContext context = new SecurityContext(UUID.randomUUID().toString());
        SIGNED_IN.put(context.getKey(), userName);
        return context;
    }

    /** The user that signed in with the key, or null. */
    public static String userOf(String key) {
        return key == null ? null : SIGNED_IN.get(key);
    }
}
