package com.ralnoro.analytics.modelmanager.metadata.model;

/**
 * An analytical model of the repository.
 */
public interface AnalyticalModelInterface {
}
