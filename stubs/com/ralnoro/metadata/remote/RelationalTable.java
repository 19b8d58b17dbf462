/* Stand-in for the RelationalTable type of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** A table with columns. */
public interface RelationalTable extends MdObject {
    AssociationList getColumns() throws MdException;
}
