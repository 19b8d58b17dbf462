/*
 * Opens one JDBC connection to a Teradata, Netezza, DB2 or Greenplum database, chosen
 * case-insensitively by dbType, and lists the schemas a caller can work with. The constructor
 * builds the URL, loads the driver class, connects, and sets isolation and auto-commit.
 * getSchemaNames and close then use that connection, so close must be called once the object is no
 * longer needed.
 */
package com.ralnoro.analytics.modelmanager.server.teradata;

import com.ralnoro.analytics.modelmanager.server.teradata.errors.SqlErrorHandler;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckDatabaseInfo {
	private static Logger _log = LogManager.getLogger(CheckDatabaseInfo.class.getName());
	private Connection con;
	private String user;
	private String databaseName;
	private String dbType;
	
	/** Database connection
	 * @param user database user name
	 * @param password database password
	 * @param databaseName database name
	 * @param server database server
	 * @param dbType database type 
	 * @throws ClassNotFoundException on error
	 * @throws SQLException on error
	 * @throws InstantiationException on error
	 * @throws IllegalAccessException on error
	 */
	public CheckDatabaseInfo(String user, String password,
			String databaseName ,String server,
			String dbType
	) throws ClassNotFoundException, SQLException,
			InstantiationException, IllegalAccessException {
		
		this.user = user;
		this.databaseName = databaseName;
		this.dbType = dbType;
		String url = "";
		
		if(dbType.equalsIgnoreCase("Teradata")){
			int colonIndex = server.indexOf(":");
			String port = "";
			String mmserver = "";
			if(colonIndex > 0){
				mmserver = server.substring(0, colonIndex);
				port = server.substring(colonIndex+1);
				url = "jdbc:teradata://" + mmserver + "/DATABASE=" + databaseName
						+ ",DBS_PORT=" + port + ",TMode=ANSI";
			} else{
				url = "jdbc:teradata://" + server + "/DATABASE="
						+ databaseName + ",TMode=ANSI";
			}	
		
			// Loading and instantiating the driver class makes it available to DriverManager; a
			// missing driver jar raises ClassNotFoundException from the constructor.
			getClass().getClassLoader().loadClass("com.teradata.jdbc.TeraDriver")
					.newInstance();
			
		}else if(dbType.equalsIgnoreCase("Netezza")){
		
			 url = "jdbc:netezza://" + server + "/" + databaseName;
			 
			getClass().getClassLoader().loadClass("org.netezza.Driver")
					.newInstance();
			
		}else if(dbType.equalsIgnoreCase("DB2")){
			
			url = "jdbc:db2://" + server + "/" + databaseName;
			getClass().getClassLoader().loadClass("com.ibm.db2.jcc.DB2Driver")
					.newInstance();
		
		}else if(dbType.equalsIgnoreCase("Greenplum")){
			
			url = "jdbc:postgresql://" +  server + "/" + databaseName;
			getClass().getClassLoader().loadClass("org.postgresql.Driver")
			.newInstance();	

		} 

		// A dbType that matches none of the four branches leaves the URL empty and loads no driver
		// before this call.
		con = DriverManager.getConnection(url, user, password);
		 
		 con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		 
		 /**
		  * DB2 connections auto-commit; all other databases commit explicitly.
		  */
		 try{
			 // A failure to set auto-commit is only logged, and the constructor still completes.
			 if( dbType.equalsIgnoreCase("DB2") ){
				con.setAutoCommit(true);
			}else {
				 con.setAutoCommit(false);
			}
		 }catch (SQLException ex){
			 _log.error(ex);
		 }
		 
		 _log.info("In Function name validation -- got Teradata connection.");

	}
	
	/**Get schema names
	 * @return schema names
	 */
	public List<String> getSchemaNames(){
		
		List<String> res = new ArrayList<String>();
		
		// For Greenplum, lists the schemas owned by the connecting user by joining pg_namespace to
		// pg_user. Any other type reports the database name as its only schema. On an SQL error
		// the handler is called, and the list holds whatever rows were read before the failure.
		if(dbType.equalsIgnoreCase("Greenplum")){
		   ResultSet rset = null;	
			 try (PreparedStatement pst = con.prepareStatement(" select np.nspname as schema from pg_namespace as np, pg_user as usr" +
						" where np.nspowner=usr.usesysid and usr.usename=?;")) {
				  pst.setString(1, user);
				  pst.executeQuery();
				  rset =pst.getResultSet();
				   while(rset.next()){
					   String schemaName = rset.getString("schema");
					   res.add(schemaName);
				   }
				   rset.close();
			 } catch(SQLException ex){
				 SqlErrorHandler.SQLExHandler(ex,dbType);
				 if (rset != null)
             	{
                   try {
					rset.close();
				} catch (SQLException e1) {
					SqlErrorHandler.SQLExHandler(e1,dbType);
					_log.error(e1);
				}
             	}
			}
		}
		  else
			 res.add(databaseName);
	    
		return res;
	}
	
	/**Close the connection
	 * 
	 */
	public void close(){
		// A failure on close is only logged, so callers see no exception.
		try {
			con.close();
		} catch (SQLException e) {
			_log.error(e);
		}
	}	
	
}
