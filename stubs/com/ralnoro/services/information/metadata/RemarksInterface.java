/* Stand-in for the remarks type of the outside information service. */
package com.ralnoro.services.information.metadata;

/** Remarks kept on an object. */
public interface RemarksInterface extends MetadataInterface {
}
