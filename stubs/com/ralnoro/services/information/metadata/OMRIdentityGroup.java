/* Stand-in for the identity group wrapper of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.StoredObject;
import com.ralnoro.metadata.remote.IdentityGroup;

import java.util.List;

/** An IdentityGroup object of the metadata server. */
public class OMRIdentityGroup extends OMRObject implements IdentityGroupInterface, IdentityGroup,
        com.ralnoro.metadata.IdentityGroup {
    public OMRIdentityGroup(StoredObject object) {
        super(object);
    }

    @Override
    public List getMembers() {
        return wrapAll(object.getAssociated("MemberIdentities"));
    }
}
