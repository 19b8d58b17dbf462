/* Stand-in for the SASLibrary type of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** A library. */
public interface SASLibrary extends RelationalSchema {
    String getLibref() throws MdException;
}
