package com.ralnoro.analytics.modelmanager.metadata;

/**
 * A milestone of a lifecycle.
 */
public interface MilestoneInterface extends MMFolderInterface {
}
