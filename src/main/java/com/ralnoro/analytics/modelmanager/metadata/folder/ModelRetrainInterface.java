package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * The retraining folder of a project.
 */
public interface ModelRetrainInterface extends MMFolderInterface {
}
