/* Stand-in for the role wrapper of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.StoredObject;

/** An IdentityGroup object of GroupType ROLE. */
public class OMRRole extends OMRIdentityGroup implements RoleInterface {
    public OMRRole(StoredObject object) {
        super(object);
    }
}
