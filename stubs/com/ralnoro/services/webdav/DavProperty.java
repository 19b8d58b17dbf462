/* Stand-in for a resource property of the outside WebDAV client. */
package com.ralnoro.services.webdav;

/** A property's name and value. */
public class DavProperty {
    private final PropertyName name;
    private final Object value;

    public DavProperty(PropertyName name, Object value) {
        this.name = name;
        this.value = value;
    }

    public PropertyName getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
