/* Stand-in for a property name of the outside WebDAV client. */
package com.ralnoro.services.webdav;

/** The name of a resource property. */
public class PropertyName {
    private final String name;

    public PropertyName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
