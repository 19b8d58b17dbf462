package com.ralnoro.analytics.modelmanager.metadata;

/**
 * A table of a library.
 */
public interface MMPhysicalTableInterface {

    public MMLibraryInterface getLibrary();

    public String getName();

    public String getLibref();

    /** libref.table, as the code names the table. */
    public String getLibrefDotTable();

    /** The code that assigns the libref of the table. */
    public String getLibrefStatement();
}
