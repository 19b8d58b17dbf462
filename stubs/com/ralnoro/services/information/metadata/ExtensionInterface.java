/* Stand-in for the extension type of the outside information service. */
package com.ralnoro.services.information.metadata;

/** An Extension object: a name and a value attached to an object. */
public interface ExtensionInterface extends MetadataInterface {
}
