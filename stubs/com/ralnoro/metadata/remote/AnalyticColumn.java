/* Stand-in for the AnalyticColumn type of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** The analytic use of a column. */
public interface AnalyticColumn extends MdObject {
    void setLevel(String level) throws MdException;
}
