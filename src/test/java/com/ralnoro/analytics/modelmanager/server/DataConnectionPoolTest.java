/*
 * Drives the shared connection pool with a data connection built on a workspace the executor
 * opens. A connection is handed out, freed and handed out again as the same object. A connection
 * the pool never issued is closed when freed. release closes the pooled connections, and
 * getInstance then returns a different pool.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.jdbc.ws.WSConnectionImpl;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** The pool of connections to the workspace's data, on the data connections the executor opens. */
class DataConnectionPoolTest {

    @Test
    void handsOutTakesBackAndClosesConnections() throws Exception {
        Executor executor = AppContext.bean("executor", Executor.class);
        WorkspaceServiceInterface workspace = AppContext.bean("workSpaceFactoryService", WorkspaceFactoryServiceInterface.class)
                .newWorkspaceByLogicalName("LocalWorkspaceServer");
        DataConnectionServiceInterface dataConnection = executor.createDataServiceConnection(executor.createDataService(workspace));
        DataConnectionPool pool = DataConnectionPool.getInstance();

        Connection first = pool.getConnection("pool", "test", dataConnection);
        // The HTML report of connections in use lists the second argument passed to getConnection.
        assertTrue(pool.getUsingHTMLInfo().contains("<td>test</td>"));
        pool.freeConnection(first);
        // The half-second pauses give the pool time to take a freed connection back before the
        // next step.
        Thread.sleep(500);
        Connection again = pool.getConnection("pool", null, dataConnection);
        assertSame(first, again);
        // When the second argument is null, the report shows the calling class instead.
        assertTrue(pool.getUsingHTMLInfo().contains("DataConnectionPoolTest"));

        Connection foreign = new WSConnectionImpl(dataConnection);
        pool.freeConnection(foreign);
        pool.freeConnection(again);
        Thread.sleep(500);
        // The connection the pool did not hand out is closed when freed, while the pool's own
        // connection stays open for reuse until release.
        assertTrue(foreign.isClosed());
        assertFalse(again.isClosed());

        pool.release();
        assertTrue(again.isClosed());
        assertNotSame(pool, DataConnectionPool.getInstance());
    }
}
