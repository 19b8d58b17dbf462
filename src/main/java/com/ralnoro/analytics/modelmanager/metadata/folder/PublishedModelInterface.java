package com.ralnoro.analytics.modelmanager.metadata.folder;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;

/**
 * The folder that keeps what was published for a model or project, such as Score.xml.
 */
public interface PublishedModelInterface extends MMFolderInterface {
}
