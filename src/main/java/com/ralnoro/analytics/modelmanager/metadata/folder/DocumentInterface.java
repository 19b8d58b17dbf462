package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * A documents folder.
 */
public interface DocumentInterface extends MMFolderInterface {
}
