/* Stand-in for the person type of the outside information service. */
package com.ralnoro.services.information.metadata;

/** A person known to the metadata server. */
public interface PersonInterface extends IdentityInterface {
}
