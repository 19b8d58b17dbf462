/* Stand-in for a repository group of the outside information service. */
package com.ralnoro.services.information;

import java.util.List;

/** The repository names of a group. */
public class RepositoryGroup {
    private final List<String> names;

    public RepositoryGroup(List<String> names) {
        this.names = names;
    }

    public List<String> getGroupNames() {
        return names;
    }
}
