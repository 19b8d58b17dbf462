package com.ralnoro.analytics.modelmanager.metadata;

/**
 * An action of a milestone.
 */
public interface MilestoneActionInterface extends MMFolderInterface {
}
