package com.ralnoro.analytics.modelmanager.core;

/**
 * Marker for beans that other beans depend on.
 */
public interface DumbForDependencyInterface {
}
