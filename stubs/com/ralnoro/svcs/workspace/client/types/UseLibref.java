/* Stand-in for the libref request of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client.types;

/** Names the libref to use. */
public class UseLibref {
    private String librefName;

    public String getLibrefName() {
        return librefName;
    }

    public void setLibrefName(String librefName) {
        this.librefName = librefName;
    }
}
