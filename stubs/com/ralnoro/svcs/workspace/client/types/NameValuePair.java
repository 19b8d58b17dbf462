/* Stand-in for the name and value pair of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client.types;

/** One named property of a data connection; the stand-in's connections take no properties, so nothing is kept. */
public class NameValuePair {
    public void setName(String name) {
    }

    public void setValue(String value) {
    }
}
