/*
 * Remote contract for a store of mining results kept on a metadata server: callers connect, look
 * results up by filter, id or key, read their stored text, delete them and list model groups.
 * Every method can throw RemoteException, because each call crosses the remote boundary.
 */
package com.ralnoro.analytics.modelmanager.eminer;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * A repository of mining results on a metadata server, reached remotely.
 */
public interface ModelRepository extends Remote {
    void init(Map parms) throws RemoteException;

    /**
     * Besides RemoteException, two checked exceptions let a caller tell a metadata server failure
     * from a content server failure.
     */
    boolean connect(String server, String port, String userName, String password)
            throws RemoteException, MRMetaServerException, MRContentServerException;

    String getServer() throws RemoteException;

    String getPort() throws RemoteException;

    String getModelRootUrl() throws RemoteException;

    String getDescription() throws RemoteException;

    void setRepoID(String id) throws RemoteException;

    void setName(String name) throws RemoteException;

    void setServer(String server) throws RemoteException;

    void setDescription(String desc) throws RemoteException;

    void setModelRootUrl(String url) throws RemoteException;

    MiningResults[] getMiningResults(String filter, String templName) throws RemoteException;

    MiningResults[] getMiningResults(String cond, String templName, String subject) throws RemoteException;

    MiningResults getMiningResultsByID(String id) throws RemoteException;

    MiningResults getMiningResultsByKey(String searchKey) throws RemoteException;

    /**
     * Deletion works either from an id or from a MiningResults object. Both forms take the
     * template name and subject and can throw MiningResultsDeleteException.
     */
    void deleteMiningResultsByID(String id, String templName, String subject)
            throws RemoteException, MiningResultsDeleteException;

    void deleteMiningResults(MiningResults miningResults, String templName, String subject)
            throws RemoteException, MiningResultsDeleteException;

    void close() throws RemoteException;

    EMModelGroup[] getModelGroups() throws RemoteException;

    /** The stored text of the given type (SASCODE, BATCHCODE, ...) of a mining result. */
    String getText(String resultId, String type) throws RemoteException;
}
