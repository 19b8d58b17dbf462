/* Stand-in for a repository definition of the outside information service. */
package com.ralnoro.services.information;

import java.io.Serializable;

/** A repository of the metadata server by name, in a sign-in domain. */
public class RepositoryDef implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String domain;

    public RepositoryDef(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return name;
    }
}
