package com.ralnoro.analytics.modelmanager.eminer;

import java.io.Serializable;

/**
 * A group of models in a model repository.
 */
public interface EMModelGroup extends Serializable {
    String getId();

    String getName();

    String getDescription();
}
