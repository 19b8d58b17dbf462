/* Stand-in for a server definition of the outside information service. */
package com.ralnoro.services.information;

import java.io.Serializable;

/** A server by name. */
public class ServerDef implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public ServerDef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
