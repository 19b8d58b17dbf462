package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * The scoring tasks folder of a version.
 */
public interface TaskInterface extends MMFolderInterface {
}
