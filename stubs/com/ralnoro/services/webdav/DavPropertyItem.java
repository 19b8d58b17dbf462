/* Stand-in for an entry of a property reply of the outside WebDAV client. */
package com.ralnoro.services.webdav;

/** One property of a resource. */
public class DavPropertyItem {
    private final DavProperty property;

    public DavPropertyItem(DavProperty property) {
        this.property = property;
    }

    public DavProperty getDavProperty() {
        return property;
    }
}
