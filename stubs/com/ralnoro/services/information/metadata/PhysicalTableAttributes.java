/* Stand-in for the physical table attributes of the outside information service. */
package com.ralnoro.services.information.metadata;

import java.io.Serializable;

/** The table's name in its library. */
public class PhysicalTableAttributes implements Serializable {
    private static final long serialVersionUID = 1L;
    private String sasTableName;

    public String getSasTableName() {
        return sasTableName;
    }

    public void setSasTableName(String sasTableName) {
        this.sasTableName = sasTableName;
    }
}
