/* Stand-in for the identity group type of the outside remote metadata API. */
package com.ralnoro.metadata.remote;

/** An identity group (group or role) of the metadata server. */
public interface IdentityGroup {
}
