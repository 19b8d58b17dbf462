/* Stand-in for the configuration service of the outside services library. */
package com.ralnoro.svcs.config.client;

import java.util.Properties;

/**
 * Reads the settings file: the App.* keys are the settings of the component named by
 * config.component, and registration.NAME gives the URL of component NAME.
 */
public class ConfigurationService implements ConfigurationServiceInterface, UrlGeneratorInterface {
    private String settingsResource = SettingsFile.NAME;
    private Properties file;

    public void setSettingsResource(String settingsResource) {
        this.settingsResource = settingsResource;
        file = null;
    }

    private synchronized Properties file() {
        if (file == null) {
            file = SettingsFile.load(settingsResource);
        }
        return file;
    }

    @Override
    public Properties getSettings(String component) {
        Properties settings = new Properties();
        if (component.equals(file().getProperty("config.component"))) {
            for (String key : file().stringPropertyNames()) {
                if (key.startsWith("App.")) {
                    settings.setProperty(key, file().getProperty(key));
                }
            }
        }
        return settings;
    }

    @Override
    public ApplicationRegistration getRegistration(String component) {
        String url = file().getProperty("registration." + component);
        return url == null ? null : new ApplicationRegistration(url);
    }

    @Override
    public synchronized void reload() {
        file = null;
    }

    @Override
    public String generateUrl(String component, String path, String query) {
        ApplicationRegistration reg = getRegistration(component);
        if (reg == null) {
            throw new IllegalArgumentException("No registration for " + component);
        }
        String url = reg.getUrl() + (path == null ? "" : path);
        return query == null || query.isEmpty() ? url : url + "?" + query;
    }
}
