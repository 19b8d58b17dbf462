/*
 * Stand-in for the data service of the code-execution engine: librefs are the schemas of the H2
 * database at dataUrl, the datasets of a libref its tables.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.DatasetList;
import com.ralnoro.svcs.workspace.client.types.UseLibref;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Lists the librefs and datasets of the database and opens data connections to it. */
public class DataService implements DataServiceInterface {
    private final String dataUrl;

    public DataService(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public List<String> listLibrefs() {
        return names(null, 1);
    }

    public LibrefServiceInterface useLibref(UseLibref useLibref) {
        // The engine keeps librefs in capitals, as H2 keeps unquoted names.
        String schema = useLibref.getLibrefName().toUpperCase();
        return () -> {
            DatasetList datasets = new DatasetList();
            datasets.getDatasetName().addAll(names(schema, 3));
            return datasets;
        };
    }

    public DataConnectionServiceInterface createDataConnection(CreateDataConnection request) {
        return new DataConnection(dataUrl);
    }

    public void destroy() {
    }

    /** The schema names (schema null) or the table names of a schema, from column column. */
    private List<String> names(String schema, int column) {
        List<String> names = new ArrayList<String>();
        try (Connection conn = DriverManager.getConnection(dataUrl);
             ResultSet rs = schema == null ? conn.getMetaData().getSchemas()
                     : conn.getMetaData().getTables(null, schema, "%", null)) {
            while (rs.next()) {
                names.add(rs.getString(column));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    /** A data connection to the database at dataUrl. */
    static class DataConnection implements DataConnectionServiceInterface {
        private final String dataUrl;

        DataConnection(String dataUrl) {
            this.dataUrl = dataUrl;
        }

        /** The database serves rows and columns alike. */
        public void setViewByRow(boolean viewByRow) {
        }

        public void setViewByColumn(boolean viewByColumn) {
        }

        public String getDataUrl() {
            return dataUrl;
        }
    }
}
