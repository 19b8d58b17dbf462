/* Stand-in for the object store of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** The unit of work objects are made in; the stand-in writes to the store at once, so there is nothing to hold. */
public class MdObjectStore {
}
