/* Stand-in for the content base class of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/** A content whose bytes are read from its stream. */
public abstract class Content implements ContentInterface {
    public byte[] getContentAsBytes() throws ServiceException, RemoteException {
        try (InputStream in = getContentAsStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
