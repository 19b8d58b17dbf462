/* Stand-in for the Extension type of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** A name and value attached to an object. */
public interface Extension extends MdObject {
    String getValue() throws MdException;

    void setValue(String value) throws MdException;
}
