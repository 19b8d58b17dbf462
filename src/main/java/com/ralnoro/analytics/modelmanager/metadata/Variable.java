package com.ralnoro.analytics.modelmanager.metadata;

import java.io.Serializable;

/**
 * An input or output variable of a project or a model: name, type, measurement level and description.
 */
public class Variable implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String type;
    private final String measurement;
    private final String description;

    public Variable(String name, String type, String measurement, String description) {
        this.name = name;
        this.type = type;
        this.measurement = measurement;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getMeasurement() {
        return measurement;
    }

    public String getDescription() {
        return description;
    }
}
