/* Stand-in for the user service of the outside services library. */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

/** Builds user contexts. */
public interface UserServiceInterface {
    /** The user context of the byte form that UserContextInterface.toByteArray gave. */
    UserContextInterface fromByteArray(byte[] bytes) throws RemoteException, ServiceException;
}
