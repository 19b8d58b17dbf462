/* Stand-in for the identity group type of the outside information service. */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;
import java.util.List;

/** A group of identities. */
public interface IdentityGroupInterface extends IdentityInterface {
    /** The persons and groups in it (IdentityInterface). */
    List getMembers() throws RemoteException;
}
