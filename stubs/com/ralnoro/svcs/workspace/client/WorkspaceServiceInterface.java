/* Stand-in for the workspace session of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.DataServiceEventsProfileType;

/** One workspace session: its language service and its data service. */
public interface WorkspaceServiceInterface {
    LanguageServiceInterface getLanguageService(Object eventsProfile);

    DataServiceInterface getDataService(DataServiceEventsProfileType eventsProfile);

    void destroy();
}
