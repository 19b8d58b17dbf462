package com.ralnoro.analytics.modelmanager.metadata.model;

/**
 * An analytical model of the model repository. Its members come with the repository's model
 * classes; the publishing contract only names the type.
 */
public interface AnalyticalModelInterface {
}
