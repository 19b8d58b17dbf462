/* Stand-in for the remarks type of the outside information service. */
package com.ralnoro.services.information.metadata;

/** A note attached to objects. */
public interface RemarksInterface extends MetadataInterface {
}
