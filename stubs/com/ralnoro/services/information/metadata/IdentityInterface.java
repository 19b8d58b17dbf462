/* Stand-in for the identity type of the outside information service. */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;
import java.util.List;

/** A person, group or role. */
public interface IdentityInterface extends MetadataInterface {
    String getDisplayName() throws RemoteException;

    /** The identity's metadata id. */
    String getIdentifier() throws RemoteException;

    /** The groups and roles it is a member of (IdentityGroupInterface). */
    List getIdentityGroups() throws RemoteException;
}
