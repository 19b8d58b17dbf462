/*
 * Adapts a library defined on the metadata server to MMLibraryInterface by forwarding each call to
 * the wrapped SASLibraryInterface. Any exception from it, checked or not, is rethrown as a
 * RuntimeException with the original as cause, so callers of the interface need no throws clause.
 */
package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.services.information.metadata.SASLibraryInterface;

/**
 * A library defined on the metadata server.
 */
public class MMLibrary implements MMLibraryInterface {
    private final SASLibraryInterface library;

    public MMLibrary(SASLibraryInterface library) {
        this.library = library;
    }

    public String getName() {
        try {
            return library.getName();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getLibref() {
        try {
            return library.getLibref();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void refresh() {
        try {
            library.refresh();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the wrapped library's own result, where LocalFileLibrary returns null.
     */
    public String generateLibref() {
        try {
            return library.generateLibref();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
