/*
 * Holds one table column's descriptive values as a plain serializable bean. Each field has a
 * getter and setter that store and return the value as given, with no checks, defaults or
 * conversions, so null strings and a zero length are kept as they are.
 */
package com.ralnoro.analytics.modelmanager.metadata;

import java.io.Serializable;

/**
 * A column of a table: name, type ("N" or "C"), length, label, format and description.
 */
public class ColumnDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Nothing here limits the type to the two codes the class comment names; any string, null
     * included, is stored.
     */
    private String sasColumnType;
    /**
     * An int that stays 0 until set; negative values are not refused.
     */
    private int sasColumnLen;
    private String label;
    private String sasColumnFormat;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSasColumnType() {
        return sasColumnType;
    }

    public void setSasColumnType(String sasColumnType) {
        this.sasColumnType = sasColumnType;
    }

    public int getSasColumnLen() {
        return sasColumnLen;
    }

    public void setSasColumnLen(int sasColumnLen) {
        this.sasColumnLen = sasColumnLen;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSasColumnFormat() {
        return sasColumnFormat;
    }

    public void setSasColumnFormat(String sasColumnFormat) {
        this.sasColumnFormat = sasColumnFormat;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
