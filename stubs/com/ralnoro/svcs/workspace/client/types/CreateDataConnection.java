/* Stand-in for the data connection request of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client.types;

import java.util.ArrayList;
import java.util.List;

/** The properties of a new data connection. */
public class CreateDataConnection {
    private final List<NameValuePair> properties = new ArrayList<NameValuePair>();

    public List<NameValuePair> getProperties() {
        return properties;
    }
}
