/* Stand-in for the metadata repository type of the outside information service. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

/** A repository of the metadata server. */
public interface OMIRepositoryInterface extends RepositoryInterface {
    /** The metadata objects that match the filter. */
    List search(FilterInterface filter) throws ServiceException, RemoteException;
}
