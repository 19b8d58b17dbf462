package com.ralnoro.analytics.modelmanager.eminer;

import org.w3c.dom.Node;

/**
 * Mining results of a predictive model (MiningFunction Prediction).
 */
public class PredictiveMiningResults extends MiningResults {
    private static final long serialVersionUID = 1L;

    public PredictiveMiningResults(Node node, String repository) {
        super(node, repository);
    }
}
