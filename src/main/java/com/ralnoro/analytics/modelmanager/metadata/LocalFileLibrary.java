package com.ralnoro.analytics.modelmanager.metadata;

/**
 * A library that is not defined on the metadata server, named by a data source of the form
 * sas:libref.member, with or without ":sas-library" after it. Its libref is assigned by the
 * repository's startup code, so it has no libname statement of its own.
 */
public class LocalFileLibrary implements MMLibraryInterface {

    private String libref;

    public LocalFileLibrary(String dataSource) {
        String source = dataSource.startsWith("sas:") ? dataSource.substring(4) : dataSource;
        libref = source.substring(0, source.indexOf('.'));
    }

    public String getName() {
        return libref;
    }

    public String getLibref() {
        return libref;
    }

    public void refresh() {
    }

    public String generateLibref() {
        return null;
    }
}
