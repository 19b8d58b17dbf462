/* Stand-in for a component registration of the configuration service client. */
package com.ralnoro.svcs.config.client;

/** The registration of one software component. */
public interface ApplicationRegistration {
    String getUrl();
}
