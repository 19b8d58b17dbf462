/*
 * Immutable holder for one project to make in a project group: its name, description and project
 * type. A null project type makes initializeProjectGroupFolder fall back to the group's model
 * function. All three values are fixed at construction.
 */
package com.ralnoro.analytics.modelmanager.metadata;

import java.io.Serializable;

/**
 * A project to make in a project group: its name, description and project type.
 */
public class ProjectGroupVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String description;
    private final String projectType;

    public ProjectGroupVO(String name, String description, String projectType) {
        this.name = name;
        this.description = description;
        this.projectType = projectType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getProjectType() {
        return projectType;
    }
}
