/* Stand-in for the data service of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.UseLibref;

import java.util.List;

/** The librefs of the session and connections to their data. */
public interface DataServiceInterface {
    List<String> listLibrefs();

    LibrefServiceInterface useLibref(UseLibref useLibref);

    DataConnectionServiceInterface createDataConnection(CreateDataConnection request);

    void destroy();
}
