/* Stand-in for the folder type of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

/** A folder: files and folders. */
public interface FolderInterface extends ContentInterface {
    List<MetadataInterface> getChildren() throws ServiceException, RemoteException;

    /** The named folder of this folder, or null. */
    FolderInterface getSubfolder(String name) throws ServiceException, RemoteException;

    /** The child of that name and type, or null. */
    MetadataInterface getItemByType(String name, String type) throws ServiceException, RemoteException;

    /** Makes a new child of that name and type ("Content" for a file, "Folder" for a folder). */
    MetadataInterface addNewItem(String name, String type) throws ServiceException, RemoteException;
}
