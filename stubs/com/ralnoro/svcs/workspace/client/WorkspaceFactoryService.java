/*
 * Stand-in for the workspace factory of the code-execution engine: a plain stand-in that runs
 * nothing. Its sessions keep the code they are given and echo it in their log; their data is the
 * H2 database at dataUrl (librefs are its schemas, datasets its tables).
 */
package com.ralnoro.svcs.workspace.client;

/** Opens a new session for any logical server name. */
public class WorkspaceFactoryService implements WorkspaceFactoryServiceInterface {
    private String dataUrl;

    public WorkspaceServiceInterface newWorkspaceByLogicalName(String logicalName) {
        return new Workspace(dataUrl);
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }
}
