/* Stand-in for the identity group type of the outside information service. */
package com.ralnoro.services.information.metadata;

/** A group of identities. */
public interface IdentityGroupInterface extends IdentityInterface {
}
