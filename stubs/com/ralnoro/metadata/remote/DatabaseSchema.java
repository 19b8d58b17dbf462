/* Stand-in for the DatabaseSchema type of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** A database schema, used by libraries. */
public interface DatabaseSchema extends RelationalSchema {
    AssociationList getUsedByPackages() throws MdException;
}
