package com.ralnoro.analytics.modelmanager.metadata;

/**
 * A lifecycle: milestones a version goes through.
 */
public interface LifecycleInterface extends MMFolderInterface {
}
