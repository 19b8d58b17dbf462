/* Stand-in for the repository path of the outside information service. */
package com.ralnoro.services.information.metadata;

import java.io.Serializable;

/** A path SBIP://REPOSITORY/FOLDER/.../NAME, optionally followed by (TYPE). */
public class PathUrl implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String path;

    public PathUrl(String path) {
        this.path = path;
    }

    /** The path without its (TYPE) suffix. */
    public String getAbsolutePath() {
        return path.endsWith(")") && path.lastIndexOf('(') > 0 ? path.substring(0, path.lastIndexOf('(')) : path;
    }

    /** The repository name: what follows SBIP:// up to the next slash. */
    public String getRepository() {
        String rest = getAbsolutePath().substring(getAbsolutePath().indexOf("//") + 2);
        return rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
    }

    /** The path after the repository name, starting with a slash ("" for the repository itself). */
    public String getDisplayPath() {
        return getAbsolutePath().substring(getAbsolutePath().indexOf("//") + 2 + getRepository().length());
    }

    @Override
    public String toString() {
        return path;
    }
}
