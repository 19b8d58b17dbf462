/* Stand-in for the RelationalSchema type of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** A library or database schema that holds tables. */
public interface RelationalSchema extends MdObject {
}
