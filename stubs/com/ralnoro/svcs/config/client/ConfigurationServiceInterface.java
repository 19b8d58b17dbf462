/* Stand-in for the configuration service client (only the members Configuration calls). */
package com.ralnoro.svcs.config.client;

import java.util.Properties;

/** Settings and registrations of the software components. */
public interface ConfigurationServiceInterface {
    Properties getSettings(String component);

    ApplicationRegistration getRegistration(String component);

    void reload();
}
