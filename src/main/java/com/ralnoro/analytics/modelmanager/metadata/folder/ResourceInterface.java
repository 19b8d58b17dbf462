package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * The resources folder of a model.
 */
public interface ResourceInterface extends MMFolderInterface {
}
