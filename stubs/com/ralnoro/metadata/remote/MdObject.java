/* Stand-in for the base type of its objects of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** An object of the metadata server as the remote API sees it; setters write to the store at once. */
public interface MdObject {
    String getId() throws MdException;

    String getName() throws MdException;

    void setName(String name) throws MdException;

    void setDesc(String desc) throws MdException;

    void setPublicType(String type) throws MdException;

    void setUsageVersion(double version) throws MdException;

    /** The full id, the repository's short id first (A5000001.A0000007). */
    String getFQID() throws MdException;

    /** Writes pending changes of the object and its associations (the store is written at once). */
    void updateMetadataAll() throws MdException;

    void delete() throws MdException;
}
