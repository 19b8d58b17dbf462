/* Stand-in for an association list of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

import com.ralnoro.metadata.StoredObject;
import com.ralnoro.services.information.metadata.OMRObject;

import java.util.AbstractList;

/** The live list of one named association of a stored object; adding associates in the store. */
public class AssociationList extends AbstractList<Object> {
    private final StoredObject owner;
    private final String name;

    public AssociationList(StoredObject owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public Object get(int index) {
        return OMRObject.wrap(owner.getAssociated(name).get(index));
    }

    @Override
    public int size() {
        return owner.getAssociated(name).size();
    }

    @Override
    public boolean add(Object o) {
        owner.associate(name, ((OMRObject) o).getStoredObject());
        return true;
    }
}
