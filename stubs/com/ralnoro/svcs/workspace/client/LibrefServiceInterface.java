/* Stand-in for the libref service of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.DatasetList;

/** The datasets of one libref. */
public interface LibrefServiceInterface {
    DatasetList listDatasets();
}
