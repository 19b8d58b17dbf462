package com.ralnoro.analytics.modelmanager.util;

import com.ralnoro.analytics.modelmanager.metadata.MMDataModel;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Fills a data model from a result set.
 */
public class MMDataSetReader {

    /**
     * Adds the columns of the result set as variables, then reads at most countOfRow rows (all,
     * if countOfRow is 0 or less) from the current position of the result set.
     * @param totalRowCount the count of rows of the whole table
     * @param anchor        the number of rows before the current position
     */
    public static void fillDataModel(ResultSet rs, MMDataModel dataModel, int countOfRow, int totalRowCount, int anchor)
            throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int columns = md.getColumnCount();
        for (int i = 1; i <= columns; i++) {
            String type = isNumeric(md.getColumnType(i)) ? "Numeric Variable" : "Character Variable";
            dataModel.addVariable(md.getColumnName(i), type, md.getColumnLabel(i), "");
        }
        while ((countOfRow <= 0 || dataModel.getNumRows() < countOfRow) && rs.next()) {
            Object[] row = new Object[columns];
            for (int i = 0; i < columns; i++) {
                row[i] = rs.getObject(i + 1);
            }
            dataModel.addRow(row);
        }
        dataModel.setTotalRowCount(totalRowCount);
    }

    private static boolean isNumeric(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
                return true;
            default:
                return false;
        }
    }
}
