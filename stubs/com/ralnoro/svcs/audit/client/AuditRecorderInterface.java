/* Stand-in for the recorder type of the outside audit service. */
package com.ralnoro.svcs.audit.client;

import java.rmi.RemoteException;

/** Keeps audit records and finds them again. */
public interface AuditRecorderInterface {
    void log(Audit audit) throws RemoteException;

    /** The records with the name and type given; a null argument matches all. */
    SearchResults search(String name, String type) throws RemoteException;
}
