/* Stand-in for the folder type of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

/** A folder of a repository's folder tree: subfolders and member items. */
public interface FolderInterface extends MetadataInterface {
    /** The subfolder of that name, null if there is none. */
    FolderInterface getSubfolder(String name) throws ServiceException, RemoteException;

    /** The subfolders, then the items. */
    List getChildren() throws ServiceException, RemoteException;

    /** A new item of the type in this folder. */
    MetadataInterface addNewItem(String name, String type) throws ServiceException, RemoteException;

    void addItem(MetadataInterface item) throws ServiceException, RemoteException;

    /** The item (or subfolder for type Folder) of that name and type, null if there is none. */
    MetadataInterface getItemByType(String name, String type) throws ServiceException, RemoteException;

    boolean hasDuplicate(String name, String type) throws ServiceException, RemoteException;
}
