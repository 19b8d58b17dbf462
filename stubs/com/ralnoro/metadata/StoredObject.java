/* Stand-in part of the metadata server: one typed object of its in-memory store. */
package com.ralnoro.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object with an Id, a type, attributes (Name among them) and named associations. Associating
 * two objects also records the inverse association where the pair of names is known.
 */
public final class StoredObject {
    private static final Map<String, String> INVERSE = new HashMap<>();

    static {
        pair("Properties", "AssociatedObject");
        pair("SoftwareTrees", "SoftwareComponents");
        pair("SubTrees", "ParentTree");
        pair("Members", "Trees");
        pair("Extensions", "OwningObject");
        pair("TypedProperties", "OwningType");
        pair("SourceCode", "AssociatedTransformation");
        pair("Notes", "Objects");
        pair("Columns", "Table");
        pair("TablePackage", "Tables");
        pair("IdentityGroups", "MemberIdentities");
        pair("UsedByPackages", "UsingPackages");
        pair("TransformationSources", "SourceTransformations");
        pair("TransformationTargets", "TargetTransformations");
    }

    private final String id;
    private final String type;
    private final String reposId;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Map<String, List<StoredObject>> associations = new LinkedHashMap<>();

    StoredObject(String id, String type, String reposId) {
        this.id = id;
        this.type = type;
        this.reposId = reposId;
    }

    private static void pair(String a, String b) {
        INVERSE.put(a, b);
        INVERSE.put(b, a);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getReposId() {
        return reposId;
    }

    /** The attribute's value; "Id" gives the object's id. */
    public String get(String name) {
        return "Id".equals(name) ? id : attributes.get(name);
    }

    public void set(String name, String value) {
        attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    public List<StoredObject> getAssociated(String name) {
        return Collections.unmodifiableList(associations.getOrDefault(name, List.of()));
    }

    public void associate(String name, StoredObject other) {
        associations.computeIfAbsent(name, k -> new ArrayList<>()).add(other);
        String inverse = INVERSE.get(name);
        if (inverse != null) {
            other.associations.computeIfAbsent(inverse, k -> new ArrayList<>()).add(this);
        }
    }

    /** Drops the association on both sides. */
    public void clear(String name) {
        for (StoredObject other : associations.getOrDefault(name, List.of())) {
            other.associations.getOrDefault(INVERSE.get(name), new ArrayList<>()).remove(this);
        }
        associations.remove(name);
    }

    void unlinkAll() {
        for (String name : new ArrayList<>(associations.keySet())) {
            for (StoredObject other : associations.get(name)) {
                other.associations.values().forEach(list -> list.remove(this));
            }
        }
        associations.clear();
    }
}
