package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.io.ReaderAdapter;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.ContentInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * A model-manager folder of the repository: its attributes and properties are DAV properties, its files DAV files.
 */
public interface MMFolderInterface extends FolderInterface {
    /** The folder that holds this one. */
    FolderInterface getParent() throws ServiceException, RemoteException;

    /** The content of the named file of this folder. */
    InputStream getBinaryFile(String name) throws ServiceException, RemoteException;

    /** Writes a text file; an existing file is replaced only with override, and then gets a new version. */
    ContentInterface addTextFile(ReaderAdapter data, String name, boolean override) throws ServiceException, RemoteException;

    /** Records an action on this folder in its history. */
    void addHistory(String operation, String info) throws ServiceException, RemoteException;

    /** The project this folder is in, or this folder when it is a project; null outside projects. */
    ProjectInterface findParentProject() throws ServiceException, RemoteException;

    /** The version this folder is in, or this folder when it is a version; null outside versions. */
    VersionInterface findParentVersion() throws ServiceException, RemoteException;

    String getDescription() throws ServiceException, RemoteException;

    String getGUID() throws ServiceException, RemoteException;

    String getOwner() throws ServiceException, RemoteException;

    /** Files and folders of this folder. */
    List getItems() throws ServiceException, RemoteException;

    /** The model-manager folders in this folder. */
    List getSubfolders() throws ServiceException, RemoteException;

    /** The named file or folder of this folder, or null. */
    MetadataInterface getItem(String name) throws ServiceException, RemoteException;

    List getKeywords() throws ServiceException, RemoteException;

    /** The value of a model-manager attribute; "" when it is not set. */
    String getMMAttribute(String name) throws ServiceException, RemoteException;

    Map<String, String> getMMUserAttributes() throws ServiceException, RemoteException;

    void setMMUserAttributes(Map<String, String> attributes) throws ServiceException, RemoteException;

    /** The properties of the object, user properties left out. */
    Map<String, Object> getProperties() throws ServiceException, RemoteException;

    Map<String, String> getUserProperties() throws ServiceException, RemoteException;

    /** The repository the object is kept in. */
    DAVRepository getRepository() throws ServiceException, RemoteException;
}
