package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * The lifecycle templates folder.
 */
public interface TemplateInterface extends MMFolderInterface {
}
