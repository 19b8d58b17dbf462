package com.ralnoro.analytics.modelmanager.core;

import java.util.ArrayList;
import java.util.List;

/** What the server knows for looking objects up by UUID: the model functions of the model templates. */
public class UUIDInfoImpl {
    private static final UUIDInfoImpl instance = new UUIDInfoImpl();

    private List<String> modelFunctions = new ArrayList<String>();

    public static UUIDInfoImpl getInstance() {
        return instance;
    }

    public void setModelFunctions(List<String> modelFunctions) {
        this.modelFunctions = modelFunctions;
    }
}
