package com.ralnoro.analytics.modelmanager.metadata.folder;

/**
 * A project of the repository.
 */
public interface ProjectInterface {
}
