package com.ralnoro.analytics.modelmanager.eminer;

import java.io.Serializable;

/**
 * Where a mining result's contents come from: its model repository.
 */
public class MRMiningResultsProvider implements Serializable {
    private static final long serialVersionUID = 1L;
    private final ModelRepository repository;

    public MRMiningResultsProvider(ModelRepository repository, String user, String password) {
        this.repository = repository;
    }

    /** The stored text of the given type (SASCODE, ...) of the mining result, from its model repository. */
    public String getText(String resultId, String type) throws java.rmi.RemoteException {
        return repository.getText(resultId, type);
    }
}
