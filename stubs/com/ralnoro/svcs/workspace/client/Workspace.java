/* Stand-in for a session of the code-execution engine (see WorkspaceFactoryService). */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.DataServiceEventsProfileType;

/** One session: one language service, and data services on the database at dataUrl. */
public class Workspace implements WorkspaceServiceInterface {
    private final String dataUrl;
    private final LanguageService languageService = new LanguageService();

    public Workspace(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public LanguageServiceInterface getLanguageService(Object eventsProfile) {
        return languageService;
    }

    public DataServiceInterface getDataService(DataServiceEventsProfileType eventsProfile) {
        return new DataService(dataUrl);
    }

    public void destroy() {
        languageService.destroy();
    }
}
