/* Stand-in for the content type of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.List;

/** A file-like item with content, a type and earlier versions. */
public interface ContentInterface extends MetadataInterface {
    InputStream getContentAsStream() throws ServiceException, RemoteException;

    void setContent(String content) throws ServiceException, RemoteException;

    void setContentType(String type) throws ServiceException, RemoteException;

    /** The names of its versions, oldest first. */
    List getPreviousVersionNames() throws ServiceException, RemoteException;

    /** The folders that hold it. */
    List getParents() throws ServiceException, RemoteException;

    FolderInterface getParent() throws ServiceException, RemoteException;

    void delete() throws ServiceException, RemoteException;
}
