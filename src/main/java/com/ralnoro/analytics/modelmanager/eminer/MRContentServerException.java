package com.ralnoro.analytics.modelmanager.eminer;

/**
 * The content server could not be reached or refused a request.
 */
public class MRContentServerException extends Exception {
    private static final long serialVersionUID = 1L;
}
