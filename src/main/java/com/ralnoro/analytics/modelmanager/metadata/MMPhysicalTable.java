/*
 * Wraps a table defined on the metadata server for the model manager. Its name comes from the
 * wrapped PhysicalTableInterface and its library is wrapped in MMLibrary on each call. Exceptions
 * from the wrapped table are rethrown as RuntimeException.
 */
package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.services.information.metadata.PhysicalTableInterface;

/**
 * A table defined on the metadata server, in the library that holds it.
 */
public class MMPhysicalTable implements MMPhysicalTableInterface {
    private final PhysicalTableInterface table;

    public MMPhysicalTable(PhysicalTableInterface table) {
        this.table = table;
    }

    /**
     * Builds a new MMLibrary on each call, so getLibref and getLibrefStatement each fetch the
     * table's library again.
     */
    public MMLibraryInterface getLibrary() {
        try {
            return new MMLibrary(table.getLibrary());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The table's name in its library. */
    public String getName() {
        try {
            return table.getTableName();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getLibref() {
        return getLibrary().getLibref();
    }

    public String getLibrefDotTable() {
        // Example: libref MYLIB and table SCORES give MYLIB.SCORES.
        return getLibref() + "." + getName();
    }

    public String getLibrefStatement() {
        return getLibrary().generateLibref();
    }
}
