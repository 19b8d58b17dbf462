/*
 * Stand-in for the configuration service: the settings of every component are the settings file.
 * Registrations are left to the full configuration stand-in.
 */
package com.ralnoro.svcs.config.client;

import java.util.Properties;

/** Hands out the settings it is given. */
public class ConfigurationService implements ConfigurationServiceInterface {
    private Properties settings;

    public Properties getSettings(String component) {
        return settings;
    }

    public ApplicationRegistration getRegistration(String component) {
        throw new UnsupportedOperationException(component);
    }

    public void reload() {
    }

    public void setSettings(Properties settings) {
        this.settings = settings;
    }
}
