/* Stand-in for the name and value pair of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client.types;

/** One named property value. */
public class NameValuePair {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
