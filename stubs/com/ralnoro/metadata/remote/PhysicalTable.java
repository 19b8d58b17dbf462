/* Stand-in for the PhysicalTable type of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** A physical table in a library or schema. */
public interface PhysicalTable extends RelationalTable {
    RelationalSchema getTablePackage() throws MdException;
}
