/* Stand-in for the dataset list of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client.types;

import java.util.ArrayList;
import java.util.List;

/** The names of the datasets of a libref. */
public class DatasetList {
    private final List<String> datasetName = new ArrayList<String>();

    public List<String> getDatasetName() {
        return datasetName;
    }
}
