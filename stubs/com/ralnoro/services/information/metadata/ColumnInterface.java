/* Stand-in for the column type of the outside information service. */
package com.ralnoro.services.information.metadata;

/** A Column object. */
public interface ColumnInterface extends MetadataInterface {
}
