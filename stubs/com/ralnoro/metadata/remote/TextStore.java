/* Stand-in for the TextStore type of the outside remote metadata API, over the metadata server stand-in. */
package com.ralnoro.metadata.remote;

/** Stored text, such as score code. */
public interface TextStore extends MdObject {
    String getStoredText() throws MdException;

    void setStoredText(String text) throws MdException;
}
