/* Stand-in for the identity group type of the outside metadata library. */
package com.ralnoro.metadata;

/** A group or role of the metadata server. */
public interface IdentityGroup {
}
