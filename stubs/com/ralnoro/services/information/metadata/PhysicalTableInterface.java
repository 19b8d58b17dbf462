/* Stand-in for the physical table type of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/** A PhysicalTable object in a library (its TablePackage). */
public interface PhysicalTableInterface extends MetadataInterface {
    String getTableName() throws RemoteException;

    PhysicalTableAttributes getPhysicalTableAttributes() throws ServiceException, RemoteException;

    void setPhysicalTableAttributes(PhysicalTableAttributes attributes) throws ServiceException, RemoteException;

    /** The library or database schema that holds it. */
    MetadataInterface getSchema() throws ServiceException, RemoteException;

    SASLibraryInterface getLibrary() throws ServiceException, RemoteException;
}
