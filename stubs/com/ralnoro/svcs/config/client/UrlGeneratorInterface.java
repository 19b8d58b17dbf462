/* Stand-in for the URL generator of the outside configuration service. */
package com.ralnoro.svcs.config.client;

/** Builds the URL of a registered component. */
public interface UrlGeneratorInterface {
    String generateUrl(String component, String path, String query);
}
