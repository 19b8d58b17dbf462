package com.ralnoro.analytics.modelmanager.eminer;

/**
 * Mining results could not be deleted.
 */
public class MiningResultsDeleteException extends Exception {
    private static final long serialVersionUID = 1L;
}
