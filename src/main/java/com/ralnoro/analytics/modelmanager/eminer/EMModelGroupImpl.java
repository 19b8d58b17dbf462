/*
 * Holds one model group's id, name and description in final fields set only by the constructor;
 * each getter returns its field unchanged.
 */
package com.ralnoro.analytics.modelmanager.eminer;

/**
 * A model group with its metadata id, name and description.
 */
public class EMModelGroupImpl implements EMModelGroup {
    private static final long serialVersionUID = 1L;
    private final String id;
    private final String name;
    private final String description;

    /**
     * No argument is checked, so null or empty values are stored and returned as given.
     */
    public EMModelGroupImpl(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
