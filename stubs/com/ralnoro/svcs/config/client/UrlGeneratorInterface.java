/* Stand-in for the URL generator of the configuration service client (no member is called). */
package com.ralnoro.svcs.config.client;

/** Builds the URLs of the software components. */
public interface UrlGeneratorInterface {
}
