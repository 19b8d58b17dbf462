package com.ralnoro.analytics.modelmanager.metadata;

/**
 * A library of tables, with the libref the code uses for it.
 */
public interface MMLibraryInterface {

    public String getName();

    public String getLibref();

    /** Reads the library's definition again. */
    public void refresh();

    /** The statement that assigns the libref, or null if the library has none of its own. */
    public String generateLibref();
}
