/* Stand-in for the configuration service client of the outside services library. */
package com.ralnoro.svcs.config.client;

import java.util.Properties;

/** Settings and registrations per software component. */
public interface ConfigurationServiceInterface {
    Properties getSettings(String component);

    ApplicationRegistration getRegistration(String component);

    void reload();
}
