/* Stand-in for the content item type of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.List;

/** A file of a folder. */
public interface ContentInterface extends MetadataInterface {
    InputStream getContentAsStream() throws ServiceException, RemoteException;

    /** Sets the text to write at the next update(). */
    void setContent(String content) throws ServiceException, RemoteException;

    void setContentType(String contentType) throws ServiceException, RemoteException;

    FolderInterface getParent() throws ServiceException, RemoteException;

    List getParents() throws ServiceException, RemoteException;

    void delete() throws ServiceException, RemoteException;
}
