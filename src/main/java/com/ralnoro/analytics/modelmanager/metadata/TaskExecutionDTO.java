package com.ralnoro.analytics.modelmanager.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a task made and the messages of the objects it could not make.
 */
public class TaskExecutionDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<String> created = new ArrayList<String>();
    private final List<String> errors = new ArrayList<String>();

    public List<String> getCreated() {
        return created;
    }

    public List<String> getErrors() {
        return errors;
    }
}
