/* Stand-in for the identity group wrapper of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.StoredObject;
import com.ralnoro.metadata.remote.IdentityGroup;

/** An IdentityGroup object of the metadata server. */
public class OMRIdentityGroup extends OMRObject implements IdentityGroupInterface, IdentityGroup {
    public OMRIdentityGroup(StoredObject object) {
        super(object);
    }
}
