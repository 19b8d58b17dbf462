package com.ralnoro.analytics.modelmanager.core;

import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;

import java.util.List;

/**
 * What the server is told at start for looking objects up by UUID: the repository and the model
 * functions of the model templates; no code here reads them.
 */
public class UUIDInfoImpl {
    private static final UUIDInfoImpl instance = new UUIDInfoImpl();

    public static UUIDInfoImpl getInstance() {
        return instance;
    }

    public void setMMRepository(MMRepositoryInterface repository) {
    }

    public void setModelFunctions(List<String> modelFunctions) {
    }
}
