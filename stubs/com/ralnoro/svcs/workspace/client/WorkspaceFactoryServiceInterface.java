/* Stand-in for the workspace factory of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client;

/** Opens workspace sessions on a server named by its logical name. */
public interface WorkspaceFactoryServiceInterface {
    WorkspaceServiceInterface newWorkspaceByLogicalName(String logicalName);
}
