/* Replacement for the data model of the outside grid library: a table of variables and rows. */
package com.ralnoro.sg.datamodel.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Variables with their names, types ("Numeric Variable" or "Character Variable"), labels and
 * formats, and rows holding one value per variable.
 */
public class SgDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<String[]> vars = new ArrayList<String[]>();
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public void addVariable(String name, String type, String label, String format) {
        vars.add(new String[] { name, type, label, format });
    }

    public int getNumVars() {
        return vars.size();
    }

    public String getVarName(int var) {
        return vars.get(var)[0];
    }

    public String getVarType(int var) {
        return vars.get(var)[1];
    }

    public String getVarLabel(int var) {
        return vars.get(var)[2];
    }

    public Object getVarFormat(int var) {
        return vars.get(var)[3];
    }

    public void addRow(Object[] row) {
        rows.add(row);
    }

    public int getNumRows() {
        return rows.size();
    }

    public Object getValueAt(int row, int var) {
        return rows.get(row)[var];
    }
}
