/* Stand-in for the remote file service model of the outside file selector library: only a type to
   compile against (RemoteModelManagement names it; nothing implements or calls it). */
package com.ralnoro.swing.models.remotefileselector2.rmi;

import java.rmi.Remote;

/** The remote side of a file selector. */
public interface RemoteFileServiceModelRmi extends Remote {
}
