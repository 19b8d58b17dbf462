/*
 * Static helpers that read and update the model and project metadata tables and drop database
 * functions, all over the one connection held in UpdateService.con. SQL containing the {0}
 * placeholder goes through getStatement, which adds a schema prefix only for DB2 or Greenplum;
 * getUDFMetadata builds its prefix with getSchema from its dbType argument instead. The lookup
 * methods report SQL errors to SqlErrorHandler and then fall back to false or null, while dropUDF
 * and getUDFMetadata throw. Writes commit explicitly because UpdateService turns auto-commit off,
 * so an UpdateService must be constructed first and its connection must still be open.
 */
package com.ralnoro.analytics.modelmanager.server.teradata;

import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PublishedModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.server.teradata.errors.MissingUDFNameException;
import com.ralnoro.analytics.modelmanager.server.teradata.errors.PublishUDFException;
import com.ralnoro.analytics.modelmanager.server.teradata.errors.SqlErrorHandler;
import com.ralnoro.analytics.modelmanager.server.teradata.errors.Unable2DropUDFException;
import com.ralnoro.analytics.modelmanager.util.Utility;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UDFUtilities {
	
/**
 * Lists a routine's parameters from dbc.ColumnsV, taking ColumnUDTName when present and ColumnType
 * otherwise, and turns the SPParameterType code into a label; for example 'B' becomes 'In/Out' and
 * any code not listed becomes 'In'.
 */
public static final String getUDFParameters=" SELECT ColumnName AS Name, coalesce(ColumnUDTName,ColumnType) AS \"Type\", ColumnLength AS Length,ColumnFormat AS \"Format\", "+
			 "CASE SPParameterType WHEN 'I' THEN 'In'"+
	         "WHEN 'O' THEN 'Out' WHEN 'B' THEN 'In/Out'"+
	         "WHEN 'R' THEN 'Result'WHEN 'S' THEN 'Self as Result'"+ 
			 "ELSE 'In' END (TITLE 'In/Out') FROM dbc.ColumnsV";
    /**
     * The first two fragments end with "=", so a value has to be appended after each; the last one
     * leaves out parameters of type 'O' and orders the rows by ColumnId.
     */
    public static final String UDFParamWhere1=" WHERE UPPER ( DatabaseName ) = ";
	public static final String UDFParamWhere2=" AND TableName = " ;
	public static final String UDFParamWhere3="  AND SPParameterType <> 'O' ORDER BY ColumnId;" ;
	
	/**
	 * Builds a signature such as "f(a,b)" from udfName "f" and parameter text "a,b". If reading
	 * the parameters fails, a PublishUDFException is thrown.
	 */
	public static String publishUDFSignature(String udfName , String dbType, ProjectInterface currentProject, AnalyticalModelInterface currentModel, boolean isProjectLevel, PublishedModelInterface publishedModelFolder)
			throws PublishUDFException {
		String params = readSystemUDFParameters(udfName, dbType, currentProject, currentModel, isProjectLevel, publishedModelFolder);
		String udfSignature = udfName + "(" + params + ")";
		return udfSignature;
	}

	/**
	 * Only publishedModelFolder is read; the other arguments are not used here. Any exception is
	 * printed and thrown on as a PublishUDFException.
	 */
	public static String readSystemUDFParameters(String udfName, String dbType, ProjectInterface currentProject, AnalyticalModelInterface currentModel, boolean isProjectLevel, PublishedModelInterface publishedModelFolder) throws PublishUDFException {
		String params= "";
		try {
			// The parameter text comes from the Score.xml file in the published model folder and
			// is passed to Utility.parseXml with "," as the separator.
			InputStream srcStream = publishedModelFolder.getBinaryFile("Score.xml");
			params=Utility.parseXml(srcStream, ",");	      
		} catch (Exception ex) {
			System.out.print(ex.getLocalizedMessage());
			throw new PublishUDFException(ex.getLocalizedMessage());
		}
			return params;
		
	}
	
	private static String getSchema(String dbType) {
		String schema = "";
        if (dbType.equalsIgnoreCase("DB2")
				|| dbType.equalsIgnoreCase("Greenplum")) {
		   // With dbSchema "mm" the prefix is "mm."; other database types get an empty prefix, so
		   // table names stay unqualified.
		   schema = UpdateService.dbSchema+".";
	    }
        return schema;
	}
	
	/**
	 * Reads the database type from UpdateService.dbType, not from a parameter. MessageFormat
	 * treats single quotes as escapes, which is why the SQL passed in writes literals as ''F'' to
	 * produce 'F'. {0} becomes the prefix, so "{0}model_metadata" with schema "mm" becomes
	 * "mm.model_metadata".
	 */
	public static String getStatement(String sql) {
		String schema = "";
		if (UpdateService.dbType.equalsIgnoreCase("DB2")
				|| UpdateService.dbType.equalsIgnoreCase("Greenplum")) {
			schema = UpdateService.dbSchema+".";
		}
		return MessageFormat.format(sql, new Object[] { schema });
	}
	
	/**
	 * Counts the model_metadata rows for this model and revision and returns true when there is at
	 * least one. On an SQLException the handler is called, the resources are closed and false is
	 * returned, so an error looks the same as finding no duplicate.
	 */
	public static boolean check4DuplicateModels(String modelID, String revision, String dbType) {
		boolean exist= false;
		int count=0;
		ResultSet rset = null;
		PreparedStatement ps = null;
		try {
		String sql = "Select count(*) as modelcount from {0}model_metadata where model_uuid = ? and code_revision_no = ? "; 
		ps = UpdateService.con.prepareStatement(getStatement(sql));
		ps.setString(1, modelID);
		ps.setString(2, revision);
		
		ps.executeQuery();
		rset = ps.getResultSet();
		
		// count(*) returns a single row, so this loop runs once.
		while (rset.next()) {
			count = rset.getInt("modelcount");
		}
		rset.close();
		
		ps.close();
		}
		catch(SQLException ex) {
			SqlErrorHandler.SQLExHandler(ex, dbType);
			try {
				if (rset != null) {
					rset.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e1) {
				SqlErrorHandler.SQLExHandler(e1, dbType);
			}
		}
		if (count > 0) {
			exist = true;
		}
		
		return exist;
	}

	/**
	 * Follows the same steps as check4DuplicateModels, but counts project_model_info rows for the
	 * revision that are marked disabled ('F').
	 */
	public static boolean check4DuplicateModelIsInActive(String modelID, String revision, String dbType) {		
		boolean exist= false;
		int count=0;
		ResultSet rset = null;
		PreparedStatement ps = null;
		try {
		String sql_enabled = "Select count(*) as modelcount from {0}project_model_info where model_uuid = ? and code_revision_no = ? and model_enabled = ''F'' "; 
		ps = UpdateService.con.prepareStatement(getStatement(sql_enabled));
		ps.setString(1, modelID);
		ps.setString(2, revision);
		
		ps.execute();
		rset = ps.getResultSet();
		
		while (rset.next()) {
			count = rset.getInt("modelcount");
		}
		rset.close();
		
		ps.close();
		}
		catch(SQLException ex) {
			SqlErrorHandler.SQLExHandler(ex, dbType);
			try {
				if (rset != null) {
					rset.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e1) {
				SqlErrorHandler.SQLExHandler(e1, dbType);
			}
		}
		if (count > 0) {
			exist = true;
		}
		
		return exist;
	}

	
	/**
	 * Returns true if project_metadata already holds the project; after a reported SQLException it
	 * returns false.
	 */
	public static boolean check4DuplicateProject(String projectID, String dbType) {
		boolean exist= false;
		int count=0;
		ResultSet rset = null;
		PreparedStatement ps = null;
		try {
		String sql = "Select count(*) as projectcount from {0}project_metadata where project_uuid  = ? "; 
		ps = UpdateService.con.prepareStatement(getStatement(sql));
		ps.setString(1, projectID);
		ps.executeQuery();
		rset = ps.getResultSet();
		while (rset.next()) {
			count = rset.getInt("projectcount");
			
		}
		rset.close();
		
		ps.close();
		} catch(SQLException ex) {
			SqlErrorHandler.SQLExHandler(ex, dbType);
			try {
				if (rset != null) {
					rset.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e1) {
				SqlErrorHandler.SQLExHandler(e1, dbType);
			}
		}	
		if (count > 0) {
			exist = true;
		}
	return exist;
	}

	
	/**
	 * Looks up the name in two steps. The enabled project_model_info row for the project and
	 * champion/challenger flag gives a model id and revision, then model_metadata gives that
	 * revision's udf_name. Returns null when no enabled row exists, when no udf_name row matches,
	 * or after a reported SQLException.
	 */
	public static String getCurrentModelUDFName(String projectID, String champChalFlag, String dbType) throws MissingUDFNameException {
		String name = null;
		String modelID = null;
		String revision = null;
		ResultSet rset = null;
		PreparedStatement ps = null;
		
		try {
			String sql = "Select id, model_uuid, code_revision_no from {0}project_model_info where project_uuid = ? and champ_or_chal_model = ? and model_enabled = ''T''  "; 
			ps = UpdateService.con.prepareStatement(getStatement(sql));
			ps.setString(1, projectID);
			ps.setString(2, champChalFlag);
			
			ps.execute();
			rset = ps.getResultSet();
			
			// If several enabled rows match, the values from the last row read are kept.
			while (rset.next()) {
				modelID = rset.getString("model_uuid");
				revision = rset.getString("code_revision_no");
			}
			rset.close();
			ps.close();
            
            /*
             * NO INFORMATION FOUND
             */
			if(modelID == null) {
                return name;
			}
			
            
			String sqlname = "Select udf_name from {0}model_metadata where  model_uuid = ? and code_revision_no = ?"; 
			ps = UpdateService.con.prepareStatement(getStatement(sqlname));
			ps.setString(1, modelID);
			ps.setString(2, revision);
			
			ps.execute();
			rset = ps.getResultSet();
			
			while (rset.next()) {
				 name = rset.getString("udf_name");
			}
			rset.close();			
			ps.close();
		} catch(SQLException ex) {
			SqlErrorHandler.SQLExHandler(ex, dbType);
			try {
				if (rset != null) {
					rset.close();
				}
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e1) {
				SqlErrorHandler.SQLExHandler(e1, dbType);
			}
		}
		return name;
	}
	
/**
 * Returns the trimmed project_name of the last matching row, or null when no row matches.
 */
public static String getPrjName(String projectID) {

	    	try {
	            PreparedStatement ps = null;
	            String queryName = null;	             		
	            String sql = getStatement("select project_name from {0}project_metadata where project_uuid = ?");
	            ps = UpdateService.con.prepareStatement(sql);
	            ps.setString(1, projectID);
	            ps.execute();
	            ResultSet rset = ps.getResultSet();

	    		while (rset.next()) {
	    			queryName = rset.getString("project_name").trim();
	    		}
	    		rset.close();		
	    		ps.close();	
	    		return queryName;   		
	            
	        } catch (SQLException ex) {
	            Logger.getLogger(Write2UpdateLog.class.getName()).log(Level.SEVERE, null, ex);
	          // On failure the caller gets null, as when no project row is found.
	          return null;
	        }
	  
	   }
	/**
	 * Renames the project and commits straight away. An SQLException is only logged and there is
	 * no rollback, so the caller cannot tell whether the rename took effect.
	 */
	public static void updatePrjName(String projectID, String projectName) {
    	try {
                             
	        String sql = getStatement("update {0}project_metadata set project_name = ? where project_uuid = ?");
        	try (PreparedStatement ps = UpdateService.con.prepareStatement(sql)) {
        	ps.setString(1, projectName);
        	ps.setString(2, projectID);
            ps.executeUpdate();
		     		
            UpdateService.con.commit();
        	}
          
        } catch (SQLException ex) {
            Logger.getLogger(Write2UpdateLog.class.getName()).log(Level.SEVERE, null, ex);
        }

   }
	
	/**
	 * Returns true once the drop is committed. Every SQLException becomes an
	 * Unable2DropUDFException, so this method never returns false.
	 */
	public static boolean dropUDF(String udfName, String dbType) throws Unable2DropUDFException {
		boolean success = false;
		ResultSet rset = null;
		try (Statement stmt = UpdateService.con.createStatement()) {
			// The name is quoted part by part, so a qualified name such as db.f keeps its dot as a
			// separator.
			stmt.executeUpdate("Drop function " + enquoteQualifiedName(stmt, udfName) + ";");
			// Auto-commit is off (see UpdateService), so without this commit the drop is not saved.
			UpdateService.con.commit();
			success = true;
		} catch (SQLException ex) {
			SqlErrorHandler.SQLExHandler(ex, dbType);
			throw new Unable2DropUDFException("[Fatal Error] Unable to drop udf named = " + udfName );
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
			} catch (SQLException e1) {
				SqlErrorHandler.SQLExHandler(e1, dbType);
			}
		}
		return success;
	}
	
	/**
	 * Splits the name on dots, keeping empty parts because of the -1 limit, then trims each part
	 * and passes it to Statement.enquoteIdentifier without forcing quotes. For example
	 * "mydb.score_f" is returned unchanged, while "my db.f" becomes "\"my db\".f".
	 */
	private static String enquoteQualifiedName(Statement stmt, String name) throws SQLException {
		String[] parts = String.valueOf(name).split("\\.", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(stmt.enquoteIdentifier(parts[i].trim(), false));
		}
		return sb.toString();
	}
	
    /**
     * Runs three counts in order and sets one UDFMetadata flag from each: whether the project
     * exists, whether the model revision exists, and whether the revision is disabled. The SQL is
     * built by plain concatenation rather than getStatement, so its literals use single quotes
     * such as 'F'. Any exception is rethrown as a RuntimeException, after reporting when it is an
     * SQLException. The finally block closes the last result set and statement, including the
     * third pair, which is still open at the return.
     */
    public static UDFMetadata getUDFMetadata(String projectID, String modelID, String codeVersion, String dbType) {
    	String schema = getSchema(dbType);
    	StringBuilder sb = new StringBuilder();
    	ResultSet rset = null;
		PreparedStatement ps = null;
		try {			
			UDFMetadata meta = new UDFMetadata();
			
			sb.append("Select count(*) as sas_count from ").append(schema).append("project_metadata where project_uuid  = ?");			
			ps = UpdateService.con.prepareStatement(sb.toString());
			ps.setString(1, projectID);
			ps.execute();			
			rset = ps.getResultSet();
			while (rset.next()) {
				int count = rset.getInt("sas_count");
				meta.projDuplicate = (count > 0);
			}
			rset.close();
			ps.close();
			
			// setLength(0) empties the builder so the next query does not start with the previous
			// query's text.
			sb.setLength(0);
			sb.append("Select count(*) as sas_count from ").append(schema).append("model_metadata where model_uuid = ?")
			  .append(" and code_revision_no = ?");			
			ps = UpdateService.con.prepareStatement(sb.toString());
			ps.setString(1, modelID);
			ps.setString(2, codeVersion);
			ps.execute();		
			rset = ps.getResultSet();			
			while (rset.next()) {
				int count = rset.getInt("sas_count");
				meta.modelDuplicate = (count > 0);
			}
			rset.close();
			ps.close();
			
			// Check whether this model revision is already disabled
			sb.setLength(0);
			sb.append("Select count(*) as sas_count from ").append(schema).append("project_model_info where model_uuid = ?")
			  .append(" and code_revision_no = ?")
			  .append(" and model_enabled = 'F' ")
			  ;			
			ps = UpdateService.con.prepareStatement(sb.toString());
			ps.setString(1, modelID);
			ps.setString(2, codeVersion);
			ps.execute();		
			rset = ps.getResultSet();			
			while (rset.next()) {
				int count = rset.getInt("sas_count");
				meta.isModelInActive = (count > 0);
			}
			
			return meta;
			
		} catch(Exception ex) {
			if(ex instanceof SQLException) {
				SqlErrorHandler.SQLExHandler((SQLException)ex, dbType);
			}
			
			throw new RuntimeException(ex);
			
		} finally {
			try {
				if (rset != null) {
					rset.close();
				}
				if(ps != null) {
					ps.close();
				}
			} catch(SQLException e) {
				// ignored while cleaning up
			}
		}    	
    }

}
