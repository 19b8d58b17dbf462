package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * A project group: projects that share input and output variables.
 */
public interface ProjectGroupInterface extends MMFolderInterface {
}
