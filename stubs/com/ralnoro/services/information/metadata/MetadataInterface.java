/* Stand-in for the metadata object type of the outside information service. */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

/** An object of the metadata server. */
public interface MetadataInterface {
    String getName() throws RemoteException;
}
