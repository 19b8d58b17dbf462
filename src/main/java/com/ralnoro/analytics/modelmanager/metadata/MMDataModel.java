package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.sg.datamodel.impl.SgDataModel;

/**
 * A page of the rows of a table: the rows read from the start row on, and the count of rows the
 * whole table holds.
 */
public class MMDataModel extends SgDataModel {

    private static final long serialVersionUID = 1L;

    private int totalRowCount;

    public int getTotalRowCount() {
        return totalRowCount;
    }

    public void setTotalRowCount(int totalRowCount) {
        this.totalRowCount = totalRowCount;
    }
}
