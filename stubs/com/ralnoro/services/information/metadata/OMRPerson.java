/* Stand-in for the person wrapper of the outside information service. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.StoredObject;

import java.util.ArrayList;
import java.util.List;

/** A Person object of the metadata server. */
public class OMRPerson extends OMRObject implements PersonInterface {
    public OMRPerson(StoredObject object) {
        super(object);
    }

    @Override
    public List getEmailAddresses() {
        List<String> addresses = new ArrayList<>();
        for (StoredObject email : object.getAssociated("EmailAddresses")) {
            addresses.add(email.get("Address"));
        }
        return addresses;
    }
}
