/* Stand-in for the Column type of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** A column of a table. */
public interface Column extends MdObject {
    String getColumnName() throws MdException;

    void setColumnName(String name) throws MdException;

    void setSASColumnName(String name) throws MdException;

    void setSASColumnType(String type) throws MdException;

    AssociationList getAnalyticColumns() throws MdException;
}
