/* Stand-in for the metadata object wrappers of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.StoredObject;

import java.util.ArrayList;
import java.util.List;

/** A stored object of the metadata server seen through the information service. */
public class OMRObject implements MetadataInterface {
    protected final StoredObject object;

    public OMRObject(StoredObject object) {
        this.object = object;
    }

    /** The wrapper for the object's type: persons, groups and roles (groups of GroupType ROLE) get their own. */
    public static MetadataInterface wrap(StoredObject o) {
        switch (o.getType()) {
            case "Person":
                return new OMRPerson(o);
            case "IdentityGroup":
                return "ROLE".equals(o.get("GroupType")) ? new OMRRole(o) : new OMRIdentityGroup(o);
            default:
                return new OMRObject(o);
        }
    }

    @Override
    public String getName() {
        return object.get("Name");
    }

    public String getDisplayName() {
        String display = object.get("DisplayName");
        return display == null || display.isEmpty() ? getName() : display;
    }

    public String getIdentifier() {
        return object.getId();
    }

    @Override
    public String getType() {
        return object.getType();
    }

    @Override
    public String getEntityKey() {
        return object.getId();
    }

    @Override
    public String getEntityURL() {
        return "omsobj:" + object.getType() + "/" + object.getId();
    }

    @Override
    public PathUrl getPathUrl() {
        return new PathUrl("SBIP://" + object.getReposId() + "/" + getName() + "(" + object.getType() + ")");
    }

    /** Objects of the metadata server keep no versions. */
    @Override
    public List<String> getPreviousVersionNames() {
        return new ArrayList<>();
    }

    /** The store is written at once by each change, and read live. */
    @Override
    public void update() {
    }

    @Override
    public void refresh() {
    }
}
