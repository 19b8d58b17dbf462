/* Stand-in for the person wrapper of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.StoredObject;

/** A Person object of the metadata server. */
public class OMRPerson extends OMRObject implements PersonInterface {
    public OMRPerson(StoredObject object) {
        super(object);
    }
}
