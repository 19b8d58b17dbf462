/* Stand-in for the person type of the outside information service. */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;
import java.util.List;

/** A person known to the metadata server. */
public interface PersonInterface extends IdentityInterface {
    /** The addresses (String) of its EmailAddresses. */
    List getEmailAddresses() throws RemoteException;
}
