/*
 * Checks whether proposed model names and user-defined function names are already in use in a
 * Teradata, Netezza, DB2 or Greenplum database. The constructor opens one JDBC connection for the
 * chosen database type. Each check method then runs catalog or metadata queries over that shared
 * connection. The single-name checks answer true or false. The multi-name checks take a list of
 * quoted names, query each one separately, and return the names found joined by commas, or null.
 * The connection stays open across calls until close is invoked, so close must come last.
 */
package com.ralnoro.analytics.modelmanager.server.teradata;

import com.ralnoro.analytics.modelmanager.server.teradata.errors.SqlErrorHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Desc: This class does the uniqueness validation of the UDF names.
 */
public class ValidateUDFName {
    private static Logger _log = LogManager.getLogger(ValidateUDFName.class.getName());
    /**
     * Opened once in the constructor and reused by every query method; only close releases it.
     */
    private Connection con;
    /**
     * Type chosen at construction. Besides the constructor, only the two EP checks read it;
     * doValidation and doMultiModelValidation4UDF branch on their own dbType parameter instead.
     */
    private String dbType;

    public ValidateUDFName(String user, String password, String databaseName, String server, String dbType) throws ClassNotFoundException,
                                                                                                               SQLException,
                                                                                                               InstantiationException,
                                                                                                               IllegalAccessException {
        this.dbType = dbType;
        // Stays empty when dbType matches none of the four branches. DriverManager then finds no
        // driver for it, and getConnection throws SQLException.
        String url = "";

        if (dbType.equalsIgnoreCase("Teradata")) {
            // A server such as host:1025 is split at its first colon into host and port, and the
            // port goes into DBS_PORT. With no colon, or a colon at index 0, the whole string is
            // used as the host.
            int colonIndex = server.indexOf(":");
            String port = "";
            String mmserver = "";
            if (colonIndex > 0) {
                mmserver = server.substring(0, colonIndex);
                port = server.substring(colonIndex + 1);
                url =
 "jdbc:teradata://" + mmserver + "/DATABASE=" + databaseName + ",DBS_PORT=" + port + ",TMode=ANSI";
            } else {
                url = "jdbc:teradata://" + server + "/DATABASE=" + databaseName + ",TMode=ANSI";
            }
            // Instantiating the driver class runs its static initialization, which under the JDBC
            // convention registers it with DriverManager before getConnection is called.
            getClass().getClassLoader().loadClass("com.teradata.jdbc.TeraDriver").newInstance();
        } else if (dbType.equalsIgnoreCase("Netezza")) {
            url = "jdbc:netezza://" + server + "/" + databaseName;
            getClass().getClassLoader().loadClass("org.netezza.Driver").newInstance();
        } else if (dbType.equalsIgnoreCase("DB2")) {
            url = "jdbc:db2://" + server + "/" + databaseName;
            getClass().getClassLoader().loadClass("com.ibm.db2.jcc.DB2Driver").newInstance();
        } else if (dbType.equalsIgnoreCase("Greenplum")) {
            url = "jdbc:postgresql://" + server + "/" + databaseName;
            getClass().getClassLoader().loadClass("org.postgresql.Driver").newInstance();
        }
        con = DriverManager.getConnection(url, user, password);

        // Serializable isolation is requested for every type, before the auto-commit mode is
        // chosen.
        con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        // DB2 runs with auto-commit on and the other types with it off. A failure here is only
        // logged, and the open connection is kept.
        try {
            if (dbType.equalsIgnoreCase("DB2")) {
                con.setAutoCommit(true);
            }else{
                con.setAutoCommit(false);
            }
        } catch (SQLException ex) {_log.error(ex);}
    }

    /*
     * @Desc: validate the new scoring project's model name with existing scoring project names
     *  by checking if the model name in ep is the same as the new one
     * @Param: the new scoring project's model name
     * @Return: true if one found the same or false to indicate either no model in ep or it's different from the new one.
     */
    public boolean doValidationEP(final String modelNameForEp) {

        boolean dup = false;
        ResultSet rset = null;
        PreparedStatement ps = null;
        try {
            // Only Teradata is queried; for any other type the method returns false without
            // touching the database.
            if (dbType.equalsIgnoreCase("Teradata")) {

                ps = con.prepareStatement("select ModelOwner from sas_mdlmgr_ep where ModelName = ? ");
                ps.setString(1, modelNameForEp);
                ps.execute();
                rset = ps.getResultSet();
                // One matching row is enough to report a duplicate; further rows are not read.
                if(rset.next()) {
                    dup = true; // the modelname is in ep
                }
                rset.close();
                // Cleared so the finally block does not close the result set a second time.
                rset = null;
            }
        } catch (SQLException ex) {
            // SQLState 42S02 means the sas_mdlmgr_ep table is missing, which counts as no
            // duplicate. Other errors go to SqlErrorHandler, and the method falls through to
            // return dup.
            if ("42S02".equalsIgnoreCase(ex.getSQLState())) { //the table doesn't exist
                    dup = false;
            } else {
                SqlErrorHandler.SQLExHandler(ex, dbType);
            }
        } finally {
            if (rset != null)
                try {
                    rset.close();
                } catch (SQLException e1) {
                    _log.error(e1);
                }
            if (ps != null)
                try {
                    ps.close();
                } catch (SQLException e1) {
                    _log.error(e1);
                }
        }
        _log.info("Validated results are " + dup);
        return dup;
    }

    
    /**
     * Queries the given model names in the sas_mdlmgr_ep table.
     * @param modelNameForEp
     * @return the model names found, comma separated, or null if none was found
     * @throws SQLException
     */
    public String doValidationMultiModel4EP(final String modelNameForEp) throws SQLException {

        StringBuffer buffer = new StringBuffer();
        ResultSet rset = null;
        PreparedStatement ps = null;
        try {
            // Only Teradata is queried; other types return null. modelNameForEp is a list of quoted
            // names ('a','b'), and each name is bound and queried on its own.
            if (dbType.equalsIgnoreCase("Teradata")) {

                // A single placeholder inside IN binds one value, so each execution is an equality
                // test on one name. The statement is prepared once and rebound for each name.
                ps = con.prepareStatement("select ModelName from sas_mdlmgr_ep where ModelName in (?) ");
                // For input 'a','b' the loop runs for a, then b; if both exist, the buffer ends as
                // a,b, and a name given twice is appended twice.
                for (String name : quotedNames(modelNameForEp)) {
                ps.setString(1, name);
                ps.execute();
                rset = ps.getResultSet();
                String modelName = null;
                while (rset.next()) {
                     modelName = rset.getString("ModelName");
                     buffer.append(modelName);
                     buffer.append(",");
                }
                // Each result set is closed before the next execute reuses the statement.
                rset.close();
                }
            }
        } catch (SQLException ex) {
            SqlErrorHandler.SQLExHandler(ex, dbType);
            // After the handler runs, the same exception is rethrown to the caller.
            throw ex;
        } finally {
            // Only the last result set is still referenced here.
            if (rset != null)
                try {
                    rset.close();
                } catch (SQLException e1) {
                    _log.error(e1);
                }
        }
        String result = null;
        // An empty buffer, whether from no matches, an empty name list or a non-Teradata type,
        // yields null rather than an empty string.
        if(buffer.length()>0){
            result = buffer.substring(0, buffer.length()-1); // exclude the last ","
        }
        
        return result;
    }

    
    
    /**
     * @param udfName
     * @param dbType
     * @param user - to get the schema for DB2. Can be null if it's not DB2
     * @return true if a function with the given name already exists
     */
    public boolean doValidation(String udfName, String dbType, String user) {

    	boolean dup = false;
        ResultSet rset = null;
        PreparedStatement ps = null;

        // Branches on the dbType parameter, not the field; a type matching no branch returns
        // false.
        if (dbType.equalsIgnoreCase("Teradata")) {

            try {
                // Reads every function name in dbc.functions and compares in Java, so the match is
                // exact and case-sensitive.
                ps = con.prepareStatement("select specificName from dbc.functions; ");
                ps.execute();
                rset = ps.getResultSet();
            
                // The loop keeps reading after a match; dup only ever goes from false to true.
                while (rset.next()) {
                    String usedName = rset.getString("specificName");
                    if (udfName.equals(usedName)) {
                        //duplicated
                        dup = true;
                    }                  
                }
                rset.close();      
            } catch (SQLException ex) {
                // On error the method falls through and returns dup as it stood when the error
                // occurred.
                SqlErrorHandler.SQLExHandler(ex, dbType);
                try {
                    if(rset != null){           
                    rset.close();
                    }      
                } catch (SQLException e1) {
                    SqlErrorHandler.SQLExHandler(e1, dbType);
                    _log.error(e1);
                }            
            }
            
        } else if (dbType.equalsIgnoreCase("Netezza")) {
            // Try-with-resources closes the Statement automatically, and ps stays null in this
            // branch.
            try (Statement pst = con.createStatement()) {
            	pst.executeQuery("select function from _v_function; ");
                // The result of executeQuery is not kept; getResultSet returns the current result
                // of the same statement.
                rset = pst.getResultSet();
                    while (rset.next()) {
                        String usedName = rset.getString("function");
	                    if (udfName.equals(usedName)) {
	                        //duplicated
	                        dup = true;
	                    }                
                    }
                rset.close();
            } catch (SQLException ex) {
                SqlErrorHandler.SQLExHandler(ex, dbType);
                try {
                    if (rset != null) {
                        rset.close();
                    }
                } catch (SQLException e1) {
                    SqlErrorHandler.SQLExHandler(e1, dbType);
                    _log.error(e1);
                }
            }           
        } else if (dbType.equalsIgnoreCase("DB2")) {
            try {
            	// Only functions in the schema named by user are listed. A null user binds SQL
            	// NULL, which equals nothing, so no row matches.
            	ps = con.prepareStatement(" select funcname from syscat.functions where funcschema= ?");
            	ps.setString(1, user);
            	ps.execute();
                rset = ps.getResultSet();
                    while (rset.next()) {
                        String usedName = rset.getString("funcname");
	                    if (udfName.equals(usedName)) {
	                        //duplicated
	                        dup = true;
	                    }               
                    }
                rset.close();
            } catch (SQLException ex) {
                SqlErrorHandler.SQLExHandler(ex, dbType);
                try {
                    if (rset != null) {
                        rset.close();
                    }
                } catch (SQLException e1) {
                    SqlErrorHandler.SQLExHandler(e1, dbType);
                    _log.error(e1);
                }
            }
            
        } else if (dbType.equalsIgnoreCase("Greenplum")) {
            try {
            	// Both sides are upper-cased in SQL, and equalsIgnoreCase in Java repeats the same
            	// case-insensitive test, so MyFunc matches myfunc.
            	ps = con.prepareStatement(" select proname from pg_catalog.pg_proc p where upper( p.proname)=?;");
            	ps.setString(1, udfName.toUpperCase());
            	ps.execute();
                rset = ps.getResultSet();
                    while (rset.next()) {
                        String usedName = rset.getString("proname");
	                    if (udfName.equalsIgnoreCase(usedName)) {
	                        //duplicated
	                        dup = true;
	                    }                
                    }
                rset.close();  
            } catch (SQLException ex) {
                SqlErrorHandler.SQLExHandler(ex, dbType);
                try {
                    if (rset != null) {
                        rset.close();
                    }
                } catch (SQLException e1) {
                    SqlErrorHandler.SQLExHandler(e1, dbType);
                    _log.error(e1);
                }
            }          
        }       
        // ps is shared by the Teradata, DB2 and Greenplum branches and is closed once here, after
        // whichever branch ran.
        if (ps != null)
            try {
                ps.close();
            } catch (SQLException e1) {
                _log.error(e1);
            }
        _log.info("Validated results are "+ dup);
        return dup;
    }


    
    /**
     * Queries the given UDF names among the functions of the database.
     * @param udfName
     * @param dbType
     * @param user - the schema for DB2
     * @return the UDF names found, comma separated, or null if none was found
     * @throws SQLException
     */
    public String doMultiModelValidation4UDF(String udfName, String dbType, String user) throws SQLException {

        StringBuffer buffer = new StringBuffer();

        ResultSet rset = null;
        PreparedStatement ps = null;
        String usedName = null;

        // Unlike doValidation, errors here are rethrown after the result set is closed. A type
        // that matches no branch returns null. udfName is a list of quoted names ('a','b'), and
        // each name is bound and queried on its own.
        if (dbType.equalsIgnoreCase("Teradata")) {

            try {
                // As in the EP variant, IN (?) holds one bound name per execution.
                ps = con.prepareStatement("select specificName from dbc.functions where specificName in (?); ");
                for (String name : quotedNames(udfName)) {
                ps.setString(1, name);
                ps.execute();
                rset = ps.getResultSet();
                
                while (rset.next()) {
                    // Rows are appended in query order, so duplicates in the catalog or in the
                    // input appear repeatedly in the result.
                    usedName = rset.getString("specificName");
                    buffer.append(usedName);
                    buffer.append(",");
                }
                rset.close();
                }
            } catch (SQLException ex) {
                SqlErrorHandler.SQLExHandler(ex, dbType);
                try {
                    if (rset != null) {
                        rset.close();
                    }
                } catch (SQLException e1) {
                    SqlErrorHandler.SQLExHandler(e1, dbType);
                    _log.error(e1);
                }
                // The original exception propagates once the result set has been closed.
                throw ex;
            }

        } else if (dbType.equalsIgnoreCase("Netezza")) {
            try {
                ps = con.prepareStatement("select function from _v_function where function in (?); ");
                for (String name : quotedNames(udfName)) {
                ps.setString(1, name);
                ps.execute();
                rset = ps.getResultSet();
                
                while(rset.next()) {
                    usedName = rset.getString("function");
                    buffer.append(usedName);
                    buffer.append(",");
                }

                rset.close();
                }
            } catch (SQLException ex) {
                SqlErrorHandler.SQLExHandler(ex, dbType);
                try {
                    if (rset != null) {
                        rset.close();
                    }
                } catch (SQLException e1) {
                    SqlErrorHandler.SQLExHandler(e1, dbType);
                    _log.error(e1);
                }
                throw ex;
            }
        } else if (dbType.equalsIgnoreCase("DB2")) {

            try {
                // The schema parameter is bound once before the loop. JDBC keeps it set while only
                // the second parameter changes per name.
                ps = con.prepareStatement("select funcname from syscat.functions where funcschema = ? and funcname in (?) ");
                ps.setString(1, user);
                for (String name : quotedNames(udfName)) {
                ps.setString(2, name);
                ps.execute();
                rset = ps.getResultSet();

                while (rset.next()) {
                    usedName = rset.getString("funcname");
                    buffer.append(usedName);
                    buffer.append(",");
                }
                rset.close();
                }
            } catch (SQLException ex) {
                SqlErrorHandler.SQLExHandler(ex, dbType);
                try {
                    if (rset != null) {
                        rset.close();
                    }
                } catch (SQLException e1) {
                    SqlErrorHandler.SQLExHandler(e1, dbType);
                    _log.error(e1);
                }
                throw ex;
            }
        } else if (dbType.equalsIgnoreCase("Greenplum")) {
            try {
                ps = con.prepareStatement("select proname from pg_catalog.pg_proc p where upper(p.proname) in (?); ");
                for (String name : quotedNames(udfName)) {
                // Names are upper-cased to match upper(p.proname), but the returned proname keeps
                // its stored case, so input 'abc' can be reported as Abc.
                ps.setString(1, name.toUpperCase()); 
                ps.execute();
                rset = ps.getResultSet();
	            while (rset.next()) {
	                usedName = rset.getString("proname");
	                buffer.append(usedName);
                    buffer.append(",");
	            }
                rset.close();  
                }
            } catch (SQLException ex) {
                SqlErrorHandler.SQLExHandler(ex, dbType);
                try {
                    if (rset != null) {
                        rset.close();
                    }
                } catch (SQLException e1) {
                    SqlErrorHandler.SQLExHandler(e1, dbType);
                    _log.error(e1);
                }
                throw ex;
            }
        }
        String result = null;
        if(buffer.length()>0){
            // Strips the trailing comma, so a,b, becomes a,b.
            result = buffer.substring(0, buffer.length()-1); // exclude the last ","
        }
        return result;
    }

    /**
     * The names of a list of SQL string literals such as 'a','it''s', with doubled quotes undone.
     */
    private static List<String> quotedNames(String list) {
        List<String> names = new ArrayList<String>();
        // Each match is a quote, then any run of non-quote characters or doubled quotes, then a
        // closing quote. Text between literals, such as commas and spaces, is skipped.
        Matcher m = Pattern.compile("'((?:[^']|'')*)'").matcher(list);
        while (m.find()) {
            // For 'a','it''s' the list is a and it's; an input with no complete literal gives an
            // empty list.
            names.add(m.group(1).replace("''", "'"));
        }
        return names;
    }

    /*
     * @Desc: validate the UDF name suffix against the UDF names of other projects or models
     * @Param: the name the UDF name ends with, the project name, the model name and the database type
     * @Return: true if another project or model uses a UDF name with the same suffix, otherwise false
     */
    public boolean doModelManagementUniqueness(String centerName, String projectName, String modelName, String dbType) {
        
        // dbType here only selects error handling; the same SQL runs on every database type.
        boolean dup = false;
        String querydupName = null ; 
        ResultSet rset = null;
        PreparedStatement ps = null;
        
        try {
            // Joins models to projects through project_model_info and keeps the UDF names of any
            // model whose project name or model name differs from the given pair. The caller's own
            // model is therefore excluded only when both names match.
            String sql ="select model.udf_name as dupName from model_metadata as model, project_metadata as project, project_model_info as mapinfo " +
                "where  project.project_uuid = mapinfo.project_uuid and model.model_uuid = mapinfo.model_uuid and model.udf_name like ? and ( project.project_name <> ? or model.model_name <> ? ) ";
            ps = con.prepareStatement(sql);

            // In LIKE, % matches any run of characters and _ any single character, so centerName
            // abc selects names that end in at least one character followed by abc.
            ps.setString(1, "%_"+centerName);
            ps.setString(2, projectName);
            ps.setString(3, modelName);                        
            ps.execute();
            
            rset = ps.getResultSet();
            
            while (rset.next()) {
                querydupName = rset.getString("dupName").trim();
                // The pattern is only a coarse filter. The confirmation drops the first 11
                // characters of the trimmed name and compares the rest with centerName, ignoring
                // case; for example, 0123456789Xabc gives abc, which matches abc.
                String trimmedName = querydupName.substring(11, querydupName.length());
                if (trimmedName.toLowerCase().equals(centerName.toLowerCase())) {
                    dup = true;
                    // The first confirmed duplicate ends the scan.
                    break;
                }                  
            }  
            rset.close(); 
            // On success both resources are closed here before returning; the catch path closes
            // them itself.
            ps.close();
            return dup;
        } catch (SQLException ex) {
            // After a database error the method returns dup as it stood when the error occurred.
            SqlErrorHandler.SQLExHandler(ex, dbType);
            try {
                if(rset != null){           
                    rset.close();
                    }  
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e1) {
                SqlErrorHandler.SQLExHandler(e1, dbType);       
            }
        }
        
        return dup;
    }

    /**
     * Closes the shared connection. No method reopens it, so this must be the last call on the
     * instance.
     */
    public void close() {
        try {
            con.close();
        } catch (SQLException e) {_log.error(e);}
    }
}
