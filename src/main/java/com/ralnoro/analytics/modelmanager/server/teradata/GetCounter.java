package com.ralnoro.analytics.modelmanager.server.teradata;

import com.ralnoro.analytics.modelmanager.server.teradata.errors.MissingCounterException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**Class to get the daily counter from the database
 * 
 */
public class GetCounter {

	private Connection con;
	private TimeZone tz_gmt;
	private SimpleDateFormat sdformat;
	/**
	 * Flags from run() to updateCounter(): SAMEDAY increments the stored counter, and DIFFDAY
	 * restarts it at 1 with the new date, or increments it when the row already holds that date.
	 */
	private String SAMEDAY = "Y";
	private String DIFFDAY = "N";

	/**Get counter
	 * @param user database user name
	 * @param password database password
	 * @param databaseName database name
	 * @param databaseServer database server
	 * @param dbType database type 
	 * @throws ClassNotFoundException on error
	 * @throws SQLException on error
	 * @throws InstantiationException on error
	 * @throws IllegalAccessException on error
	 */
	public GetCounter(String user, String password,
			String databaseName, String databaseServer, String dbType) throws ClassNotFoundException,
			SQLException, InstantiationException, IllegalAccessException {

		String url = "";
		if (dbType.equalsIgnoreCase("Teradata")) {

			int colonIndex = databaseServer.indexOf(":");
			String port = "";
			String server = "";
			if(colonIndex > 0){
				server = databaseServer.substring(0, colonIndex);
				port = databaseServer.substring(colonIndex+1);
				url = "jdbc:teradata://" + server	+ "/DATABASE=" + databaseName
					+ ",DBS_PORT=" + port + ",TMode=ANSI";
			}
			else {
					url = "jdbc:teradata://" + databaseServer	+ "/DATABASE=" + databaseName
					+ ",TMode=ANSI";
			}
			
			getClass().getClassLoader()
					.loadClass("com.teradata.jdbc.TeraDriver").newInstance();

		} else if (dbType.equalsIgnoreCase("Netezza")) {

			url = "jdbc:netezza://" + databaseServer + "/" + databaseName;
			getClass().getClassLoader().loadClass("org.netezza.Driver").newInstance();

		} else if (dbType.equalsIgnoreCase("DB2")) {

			url = "jdbc:db2://" + databaseServer + "/" + databaseName;
			getClass().getClassLoader().loadClass("com.ibm.db2.jcc.DB2Driver")
					.newInstance();
		
		} else if (dbType.equalsIgnoreCase("Greenplum")) {

			url = "jdbc:postgresql://" + databaseServer + "/" + databaseName;
			getClass().getClassLoader().loadClass("org.postgresql.Driver")
					.newInstance();

		}
		con = DriverManager.getConnection(url, user, password);

		// Auto-commit is turned off below so that the check, update and read in run() commit or
		// roll back together.
		con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		
			//set autoCommit to false. Defaults to auto-committing. 
			con.setAutoCommit(false);
		
	}
          /*
	 * Function to check if counter in DB is for today's date
	 * @param date 
	 * @param dbType database type
	 * @return true if the counter row is for the given date
	 * @throws SQLException on error
	 */
	private boolean isSameDate(Date date, String dbType) throws SQLException {
		
		boolean sameDate = false;
		int count = 0;
		ResultSet rset = null;
		PreparedStatement ps = null;
		int retry = 0;
		String castDate = "";
		if(dbType.equalsIgnoreCase("Netezza")){
			// The date goes into the SQL as yyyy-MM-dd text, wrapped in each database's own date
			// conversion.
			castDate = "( to_date('"+date+"'"+"  ,  'yyyy-MM-dd'))";
		}
		else if(dbType.equalsIgnoreCase("Teradata")) {
			castDate = "cast( '"+date+"'"+"  AS DATE FORMAT 'yyyy-MM-dd')";
		}
		else if(dbType.equalsIgnoreCase("DB2")) {
			castDate = "( Date( '"+date+"'"+"  ))";
		}
		else if(dbType.equalsIgnoreCase("Greenplum")) {
			castDate = "( Date( '"+date+"'"+"  ))";
		}
		
		// Retry rule shared by the three queries. Success sets retry to 3 and ends the loop. One
		// of the three listed SQL states waits one second and tries once more. Any other state is
		// rethrown with only its message. Here and in updateCounter, a second such failure or an
		// interrupt during the wait is rethrown the same way.
		do{
		try {
			String sqlStatement = " SELECT count(*) as datecheck FROM mdlmgr_counter where daytimestamp = ? ";
			sqlStatement = sqlStatement.replace("?",castDate);
			ps = con.prepareStatement(sqlStatement);
			ps.execute();
			rset = ps.getResultSet();
			while (rset.next()) {
				count = rset.getInt("dateCheck");
			}
			retry = 3;
		} catch (SQLException ex) {
			String sqlState = ex.getSQLState();
			if ("08S01".equals(sqlState) || "S1T00".equals(sqlState) || "40001".equals(sqlState)) {
			   try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				retry = 3;
				e.printStackTrace();
			}
			retry++;	
			if (retry > 1) {
				throw new SQLException(ex.getLocalizedMessage());
			}
			} else {
			retry = 3;
			throw new SQLException(ex.getLocalizedMessage());
		}	
		}finally {
				if(rset != null){
				rset.close();
				}
				if(ps != null){
				ps.close();
				}
		}
	
		} while(retry >0 && retry<2);
		
		if (count > 0) {
			sameDate = true;
		}
		
		return sameDate;
	}
	
		/*
	 * Function to update the counter in DB by 1
	 * @param sameday
	 * @param date
	 * @param dbType database type
	 * @throws SQLException 
	 * @throws MissingCounterException 
	 */
	private void updateCounter(String sameday, Date date, String dbType)
			throws MissingCounterException, SQLException {
		PreparedStatement ps = null;
		int retry = 0;
		String castDate = "";
		if(dbType.equalsIgnoreCase("Netezza")){
			castDate = "( to_date('"+date+"'"+"  ,  'yyyy-MM-dd'))";
		}
		else if(dbType.equalsIgnoreCase("Teradata")) {
			castDate = "cast( '"+date+"'"+"  AS DATE FORMAT 'yyyy-MM-dd')";
		}
		else if(dbType.equalsIgnoreCase("DB2")) {
			castDate = "(Date( '"+date+"'"+"  ))";
		}
		else if(dbType.equalsIgnoreCase("Greenplum")) {
			castDate = "(Date( '"+date+"'"+"  ))";
		}
		// Same retry rule as isSameDate.
		do {
		try {
			if (sameday.equals(SAMEDAY)) {
				// There is no WHERE clause, so every row of mdlmgr_counter is updated; the table
				// is expected to hold a single counter row.
				ps = con.prepareStatement("update mdlmgr_counter set counter = counter +1  ");
				ps.execute();
				retry = 3;
			} else if (sameday.equals(DIFFDAY)) {
				String sqlStatement = "update mdlmgr_counter set counter = case when daytimestamp = ? then counter + 1 else 1 end, daytimestamp = ?  ";
				sqlStatement = sqlStatement.replace("?",castDate);
				ps = con.prepareStatement(sqlStatement);
				ps.execute();
				retry = 3;

			} else {
				// Any flag other than SAMEDAY or DIFFDAY is fatal and makes run() roll back.
				throw new MissingCounterException(
						"[Fatal error] error in determining day or updating counter algorithm");
			}
		} catch (SQLException ex) {
			String sqlState = ex.getSQLState();
			if ("08S01".equals(sqlState) || "S1T00".equals(sqlState) || "40001".equals(sqlState)) {
			   try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				retry = 3;
				e.printStackTrace();
			}
			retry++;	
			if (retry > 1) {
				throw new SQLException(ex.getLocalizedMessage());
			}
			} else {
			retry = 3;
			throw new SQLException(ex.getLocalizedMessage());
		}	
		}finally {
				if(ps != null){
				ps.close();
				}
		}
	
		} while(retry >0 && retry<2);
	}
	
	/*
	 * Function to get the current counter from DB
	 * @param date
	 * @param dbType database type
	 * @return counter value
	 * @throws SQLException 
	 * @throws MissingCounterException 
	 */
	private String getCounter(Date date, String dbType) throws MissingCounterException, SQLException {
		String currentCounter = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		int retry = 0;
		String castDate = "";
		if(dbType.equalsIgnoreCase("Netezza")){
			castDate = "( to_date('"+date+"'"+"  ,  'yyyy-MM-dd'))";
		}
		else if(dbType.equalsIgnoreCase("Teradata")) {
			castDate = "cast( '"+date+"'"+"  AS DATE FORMAT 'yyyy-MM-dd')";
		}
		else if(dbType.equalsIgnoreCase("DB2")) {
			castDate = "(Date( '"+date+"'"+"  ))";
		}
		else if(dbType.equalsIgnoreCase("Greenplum")) {
			castDate = "(Date( '"+date+"'"+"  ))";
		}
		do {
			try {
				String sqlStatement = "SELECT counter FROM mdlmgr_counter where daytimestamp = ?  ";
				sqlStatement = sqlStatement.replace("?",castDate);
				ps = con.prepareStatement(sqlStatement);
				ps.execute();
				rset = ps.getResultSet();

				while (rset.next()) {
					currentCounter = rset.getString("counter");
				}
				retry = 3;
			}  catch (SQLException ex) {
				String sqlState = ex.getSQLState();
				if ("08S01".equals(sqlState) || "S1T00".equals(sqlState) || "40001".equals(sqlState)) {
				   try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					retry = 3;
					e.printStackTrace();
				}
				retry++;	
				} else {
				retry = 3;
				throw new SQLException(ex.getLocalizedMessage());
			}	
			}finally {
				if(rset != null){
					rset.close();
				}
				if(ps != null){
				ps.close();
				}
			}
			
		} while(retry >0 && retry<2);

		// A counter still null after the query (no row for this date, or two transient failures)
		// is fatal; run() rolls back and returns "0".
		if (currentCounter != null && !currentCounter.equals("")) {

		} else {

			throw new MissingCounterException(
					"[Fatal error] Missing counter");
		}

		return currentCounter;
	}
	
	/*
	 * Function to encode a counter over 999 as a letter followed by its last two digits
	 * @param val
	 * @return counter value
	 */
	private String algorithmOver999(String val) {
		
		// Expects four digits from 1000 to 1799. The first digit is dropped, the hundreds digit
		// picks A to H, and the last two digits are kept: 1234 gives C34, 1050 gives A50. When the
		// last three digits are 800 or more, the result stays FFF.
		String newVal = "FFF";
		
		if (Integer.parseInt(val.substring(1)) < 100) { // algorithm1
			
			newVal = val.substring(2);
			newVal = "A" + newVal;
		} else if (Integer.parseInt(val.substring(1)) >= 100
				&& Integer.parseInt(val.substring(1)) < 200) { // algorithm2
			
			newVal = val.substring(2);
			newVal = "B" + newVal;
		
		} else if (Integer.parseInt(val.substring(1)) >= 200
				&& Integer.parseInt(val.substring(1)) < 300) { // algorithm3
			
			newVal = val.substring(2);
			newVal = "C" + newVal;
		
		} else if (Integer.parseInt(val.substring(1)) >= 300
				&& Integer.parseInt(val.substring(1)) < 400) { // algorithm4
			
			newVal = val.substring(2);
			newVal = "D" + newVal;
		
		} else if (Integer.parseInt(val.substring(1)) >= 400
				&& Integer.parseInt(val.substring(1)) < 500) { // algorithm5
			
			newVal = val.substring(2);
			newVal = "E" + newVal;
		
		} else if (Integer.parseInt(val.substring(1)) >= 500
				&& Integer.parseInt(val.substring(1)) < 600) { // algorithm6
			
			newVal = val.substring(2);
			newVal = "F" + newVal;
		
		} else if (Integer.parseInt(val.substring(1)) >= 600
				&& Integer.parseInt(val.substring(1)) < 700) { // algorithm7
			
			newVal = val.substring(2);
			newVal = "G" + newVal;
		
		} else if (Integer.parseInt(val.substring(1)) >= 700
				&& Integer.parseInt(val.substring(1)) < 800) { // algorithm8
			
			newVal = val.substring(2);
			newVal = "H" + newVal;
		
		}
		
		return newVal;
	}
	
		
	/*
	 * Function to pad counter if it is single/double figures
	 * @param val
	 * @return counter value
	 */
	private String padCounter(String val) {

		String padded = null;
		// Keeps the counter three characters wide: 7 gives 007, 42 gives 042, and 999 stays 999. A
		// non-numeric value throws NumberFormatException out of run().
		if (Integer.parseInt(val) < 10) {
			
			padded = "00" + val;
		} else if (Integer.parseInt(val) < 100) {
			padded = "0" + val;
		} else if (Integer.parseInt(val) < 1000) {
			
			padded = val;
		} else {
			
			padded = algorithmOver999(val);
		}

		return padded;

	}

	/*
	 * Main function for getting the counter.
	 * @param dbType database type
	 * @return counter value
	 */
	public String run(String dbType) throws SQLException {		
		String sameday = null;
		String counter = "0";

		// The day is taken in GMT, so the counter restarts at GMT midnight whatever the server's
		// zone.
		tz_gmt = TimeZone.getTimeZone("GMT");
		sdformat = new SimpleDateFormat("yyyy-MM-dd");
		sdformat.setTimeZone(tz_gmt);

		String dt = sdformat.format(new java.util.Date());
		
		// Date.valueOf parses the GMT day text, and its toString gives the same yyyy-MM-dd back
		// for the SQL.
		Date date = Date.valueOf(dt);

		try {
						
			// Order matters. The date check decides between increment and reset, the read comes
			// after the update in the same transaction, and commit happens only after padding
			// succeeds.
			boolean isToday = isSameDate(date, dbType);
			
			if (isToday) {
				sameday = SAMEDAY;
			} else {
				sameday = DIFFDAY;
			}
			updateCounter(sameday, date, dbType);
			String returnCounter = getCounter(date, dbType);
			counter = padCounter(returnCounter);
			con.commit();
		
		} catch (MissingCounterException e) {
			// A missing counter is handled here, by rolling back and returning "0". An
			// SQLException is rolled back and propagates to the caller.
			con.rollback();
			String msgErrorRollback = "Fatal error in getting counter -- Rolling back";
			UpdateService.updateLog.write2Log(Write2UpdateLog.ROLLBACK, Write2UpdateLog.ERROR,
					msgErrorRollback, dbType);
		} catch (SQLException e) {
			con.rollback();
			throw e;
		}

		return counter;
	}

	public void close() {

		try {
			con.close();
			
		} catch (SQLException e) {
			Logger.getLogger(GetCounter.class.getName()).log(Level.SEVERE, null, e);
		}
	}

}
