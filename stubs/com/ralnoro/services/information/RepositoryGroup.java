/* Stand-in for a repository group of the outside information service. */
package com.ralnoro.services.information;

import java.util.List;

/** A named list of repository names. */
public class RepositoryGroup {
    private final String name;
    private final List<String> names;

    public RepositoryGroup(String name, List<String> names) {
        this.name = name;
        this.names = names;
    }

    public String getName() {
        return name;
    }

    public List<String> getGroupNames() {
        return names;
    }
}
