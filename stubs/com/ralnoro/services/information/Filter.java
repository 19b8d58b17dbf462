/* Stand-in for the search filter of the outside information service. */
package com.ralnoro.services.information;

import java.io.Serializable;

/** A type and an optional condition on one attribute; condition 0 is equality. */
public class Filter implements FilterInterface, Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String attribute;
    private int condition;
    private String value;
    private String davBase;

    public Filter() {
    }

    public Filter(String attribute, int condition, String value) {
        this.attribute = attribute;
        this.condition = condition;
        this.value = value;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getAttribute() {
        return attribute;
    }

    @Override
    public int getCondition() {
        return condition;
    }

    @Override
    public String getValue() {
        return value;
    }

    /** The template of the associations to load with each object found: the stand-in's objects read their associations live. */
    public void setOMRTemplate(String omrTemplate) {
    }

    /** The DAV URL under which to search. */
    public String getDAVBase() {
        return davBase;
    }

    public void setDAVBase(String davBase) {
        this.davBase = davBase;
    }
}
