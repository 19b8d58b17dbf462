/* Stand-in for the MiningResult type of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** A registered model: its code, tables and mining fields. */
public interface MiningResult extends MdObject {
    String getSourceCodeType() throws MdException;

    void setSourceCodeType(String type) throws MdException;

    void setModelKey(String key) throws MdException;

    void setMiningAlgorithm(String algorithm) throws MdException;

    void setMiningFunction(String function) throws MdException;

    void setMiningTool(String tool) throws MdException;

    MdObject getSourceCode() throws MdException;

    AssociationList getTransformationSources() throws MdException;

    AssociationList getTransformationTargets() throws MdException;
}
