package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * A folder the user made for his own files.
 */
public interface UserDefinedInterface extends MMFolderInterface {
}
