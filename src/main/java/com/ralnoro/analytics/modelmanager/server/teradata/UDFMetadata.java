package com.ralnoro.analytics.modelmanager.server.teradata;

/**
 * Flags describing whether the project and model already exist.
 * 
 * 
 */
class UDFMetadata {
    /*
     * set the flag to indicate duplicate projet
     */
    public boolean projDuplicate = false;

    /*
     * set the duplicate model flag
     */
    public boolean modelDuplicate = false;

    /*
     * set the flag to indicate the model is inactive
     */
    public boolean isModelInActive = false;
}
