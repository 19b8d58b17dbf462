/* Stand-in for the identity type of the outside information service. */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

/** A person, group or role. */
public interface IdentityInterface extends MetadataInterface {
    String getDisplayName() throws RemoteException;

    /** The identity's metadata id. */
    String getIdentifier() throws RemoteException;
}
