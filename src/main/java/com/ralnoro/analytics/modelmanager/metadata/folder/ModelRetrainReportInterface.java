package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * A model retraining report of a retraining folder.
 */
public interface ModelRetrainReportInterface extends MMFolderInterface {
}
