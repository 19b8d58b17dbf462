package com.ralnoro.analytics.modelmanager.core;

import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;

import java.util.ArrayList;
import java.util.List;

/** What the server knows for looking objects up by UUID: the model functions of the model templates. */
public class UUIDInfoImpl {
    private static final UUIDInfoImpl instance = new UUIDInfoImpl();

    private List<String> modelFunctions = new ArrayList<String>();
    private MMRepositoryInterface repository;

    public static UUIDInfoImpl getInstance() {
        return instance;
    }

    /** The repository in which objects are looked up. */
    public void setMMRepository(MMRepositoryInterface repository) {
        this.repository = repository;
    }

    public void setModelFunctions(List<String> modelFunctions) {
        this.modelFunctions = modelFunctions;
    }
}
