/* Stand-in for the server type of the outside information service. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/** A server known to the information service. */
public interface ServerInterface {
    RepositoryInterface getFoundationRepository() throws ServiceException, RemoteException;
}
