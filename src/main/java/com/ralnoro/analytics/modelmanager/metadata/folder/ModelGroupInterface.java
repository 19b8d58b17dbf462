package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * A model group: the top folder of project groups.
 */
public interface ModelGroupInterface extends MMFolderInterface {
}
