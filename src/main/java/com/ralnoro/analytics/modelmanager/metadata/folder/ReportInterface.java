package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * The reports folder of a version.
 */
public interface ReportInterface extends MMFolderInterface {
}
