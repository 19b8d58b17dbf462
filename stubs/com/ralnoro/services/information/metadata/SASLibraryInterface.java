/* Stand-in for the library type of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;

import java.rmi.RemoteException;
import java.util.List;

/** A SASLibrary object: a libref, an engine, a path and its tables. */
public interface SASLibraryInterface extends MetadataInterface {
    String getLibref() throws RemoteException;

    /** The libname statement of the library. */
    String generateLibref() throws ServiceException, RemoteException;

    List getPhysicalTables() throws ServiceException, RemoteException;

    void setRepository(RepositoryInterface repository) throws RemoteException;
}
