/* Stand-in for the property reply of the outside WebDAV client. */
package com.ralnoro.services.webdav;

import java.util.List;

/** The properties of a resource. */
public class DavPropertyResult {
    private final List<DavPropertyItem> properties;

    public DavPropertyResult(List<DavPropertyItem> properties) {
        this.properties = properties;
    }

    public List<DavPropertyItem> getDavProperties() {
        return properties;
    }
}
