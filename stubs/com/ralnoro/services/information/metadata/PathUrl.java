/* Stand-in for the path URL of the outside information service. */
package com.ralnoro.services.information.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An SBIP://repository/folder/.../name(Type) path. "SBIP://repository/(Folder)" is the repository's
 * root folder.
 */
public class PathUrl implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String SCHEME = "SBIP://";

    private final String repository;
    private final List<String> folders;
    private final String name;
    private final String type;

    public PathUrl(String url) {
        String rest = url.startsWith(SCHEME) ? url.substring(SCHEME.length()) : url;
        String typeName = null;
        if (rest.endsWith(")") && rest.lastIndexOf('(') > rest.lastIndexOf('/')) {
            typeName = rest.substring(rest.lastIndexOf('(') + 1, rest.length() - 1);
            rest = rest.substring(0, rest.lastIndexOf('('));
        }
        int slash = rest.indexOf('/');
        repository = slash < 0 ? rest : rest.substring(0, slash);
        List<String> parts = new ArrayList<>();
        if (slash >= 0) {
            for (String part : rest.substring(slash + 1).split("/")) {
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
        }
        name = parts.isEmpty() ? "" : parts.remove(parts.size() - 1);
        folders = parts;
        type = typeName;
    }

    /** The path of an object of the type named name in the folders given from the root down. */
    public PathUrl(String repository, List<String> folders, String name, String type) {
        this(SCHEME + repository + "/" + String.join("/", folders) + (folders.isEmpty() ? "" : "/") + name
                + (type == null ? "" : "(" + type + ")"));
    }

    public String getRepository() {
        return repository;
    }

    /** The folder names from the root down, without the object's own name. */
    public List<String> getFolders() {
        return folders;
    }

    public String getName() {
        return name;
    }

    /** The type named in brackets, null where there is none. */
    public String getType() {
        return type;
    }

    /** The path in the repository without the type: /folder/.../name, empty for the root folder. */
    public String getDisplayPath() {
        StringBuilder path = new StringBuilder();
        for (String folder : folders) {
            path.append('/').append(folder);
        }
        return name.isEmpty() ? path.toString() : path.append('/').append(name).toString();
    }

    /** The repository and the path: /repository/folder/.../name. */
    public String getAbsolutePath() {
        return "/" + repository + getDisplayPath();
    }

    @Override
    public String toString() {
        String path = getDisplayPath();
        return SCHEME + repository + (path.isEmpty() ? "/" : path) + (type == null ? "" : "(" + type + ")");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PathUrl && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
