package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.svcs.jdbc.ws.WSConnectionImpl;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* Manages a Data Connection pool, i.e. a set of
* Data Connections to the database.
* 
* A client of Data Connectionpool should invoke getInstance() to
* obtain a handle to the pool. The pool is a singleton.
* 		
* @see java.sql.Connection
*/
public class DataConnectionPool extends Thread {
	private static final String className = DataConnectionPool.class.getName();
	private static DataConnectionPool instance = new DataConnectionPool();
	private static Logger logger = LogManager.getLogger( className ); 

	private Stack<Connection> pool = new Stack<Connection>();

	/**
	 * Each time user called `freeConnection` a connection added to this pool. 
	 * The pool will  call testOK to see if a connection should added to the pool or not.
	 */
	private Stack<Connection> returnedConnectionToPool = new Stack<Connection>();

	/**
	 * An entry exists from getConnection until run() processes the returned connection.
	 */
	private Map<Connection, UsingConnection> usingConnections = new HashMap<Connection, UsingConnection>();

	private int created = 0;

	private volatile boolean stopThread = false;

	// thread safe lock
	private byte[] createdLock = new byte[0];
	/**
	 * Zero-length arrays used only as monitors, so each collection and the counter lock
	 * independently.
	 */
	private byte[] usingLock = new byte[0];
	private byte[] poolLock = new byte[0];
	private byte[] returnedPoolLock = new byte[0];

	private Timer timer = new Timer(true);

	// Maximum number of connections that can be connected at the same time
	public int max = 100; 
	
	public int min = 10;

	// idle connection timeout
	public int idleTime = 30 * 60; //30 minutes



	/**
	 * private constructor, singleton
	 */
	private DataConnectionPool() {
		init();
		// Every instance starts its own returned-connection thread as soon as it is built,
		// including the static one.
		start();
	}	

	private void init() {
	}
	
	public static DataConnectionPool getInstance() {
		if (instance == null) {
			instance = new DataConnectionPool();
		}
		return instance;
	}

	/** 
	 * Returns a connection from the pool, or a new one if the pool is empty.
	 * @return a <code>Connection</code>, or {@code null} if no connection could be created
	 */
	public Connection getConnection(String poolname, String caller, DataConnectionServiceInterface dataConnection) {
		if (null == caller || caller.length() == 0) {
			StackTraceElement[] callerStackTrace = new Throwable().getStackTrace();
			// Index 0 is this method itself, so index 1 is the frame that called getConnection; it
			// becomes the caller label shown by getUsingHTMLInfo.
			caller = callerStackTrace[1].toString();
		}

		Connection conn = null;
		try {
			synchronized (poolLock) {
				// Most recently returned connections are reused first; an empty stack throws and
				// falls through to creating a new connection.
				conn = pool.pop();
			}

		} catch (EmptyStackException e) { // allocate new connection
			// Null once created has reached max or creation failed; the caller then gets null and
			// nothing is tracked.
			conn = newConnection(dataConnection);
		}

		if (null != conn) {
			// put the connection in  using connection.
			synchronized (usingLock) {
				usingConnections.put(conn, new UsingConnection(conn, caller));
			}
		}

		return conn;
	}

	private Connection newConnection(DataConnectionServiceInterface dataConnection) {
		Connection conn = null;
		try {
			// check the hard limit and count the new connection under one lock
			synchronized (createdLock) {
				if (created < max) {
					conn = new WSConnectionImpl(dataConnection);

					if (null != conn) {
						// increment created
						created++;
					}
				}
			}

		} catch (Exception e) {
			logger.error( e.getMessage() );
		}

		return conn;
	}	

	public void freeConnection(Connection conn) { 
		freeConnection( null, conn);
		return;
	}

	public void freeConnection(String poolName, Connection conn) {
		if (null != conn) {
			synchronized (returnedPoolLock) {
				// Only queues the connection; run() validates it and puts it back in the pool,
				// usually within one 50 ms cycle.
				returnedConnectionToPool.push(conn);
			}
		}

		return;
	}

	@Override
	public void run() {
		Connection conn = null;
		UsingConnection uc = null;

		while (!stopThread) {
			// process the returned connections
			while (!returnedConnectionToPool.empty()) {
				synchronized (returnedPoolLock) {
					conn = returnedConnectionToPool.pop();
				}

				// see if the connection is not in usingConnections
				synchronized (usingLock) {
					uc = usingConnections.get(conn);
				}

				if (null == uc) {
					try {
						conn.close();
					} catch (Exception e) {
						logger.error( e.getMessage() );
					}
				}

				// remove the connection in usingConnections
				synchronized (usingLock) {
					usingConnections.remove(conn);
				}

				// verify connection
				if (testOK(conn)) {
					synchronized (poolLock) {
						pool.add(conn);
					}
				} else {
					try {
						conn.close();
					} catch (Exception e) {
						logger.error( e.getMessage() );
					}

					synchronized (createdLock) {
						created--;
					}
				}
			}
			conn = null;
			uc = null;
			// sleep 0.05 second
			try {
				Thread.sleep(50);
			} catch (InterruptedException ie) {
				logger.error( ie.getMessage() );
			}
		}

		// Resetting the flag after the loop ends is the signal release() waits for.
		stopThread = false;
	}

	/**
	 * Use a query to test connection. Return true if test is OK.
	 */
	public boolean testOK(Connection conn) {
		boolean result = false;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// A successful execution is enough; the rows are never read.
			pstmt = conn.prepareStatement("select 1");
			rs = pstmt.executeQuery();

			result = true;

		} catch (Exception e) {
			logger.warn( e.getMessage() );
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (Exception e) {
					logger.error( e.getMessage() );
				}
			}

			if (null != pstmt) {
				try {
					pstmt.close();
				} catch (Exception e) {
					logger.error( e.getMessage() );
				}
			}
		}

		return result;
	}

	/**
	 * Close connection pool
	 */
	public void release() {
		timer.cancel();
		stopThread = true;
		// wait 5 minute
		int	timeout = 0;
		// Polls every 500 ms up to 600 times, so 600 × 0.5 s = 300 s, about five minutes, and
		// stops early once run() has exited.
		while( stopThread && ++timeout <= 600 ) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				logger.error( ie.getMessage() );
			}
		}

		// replace the singleton instance
		instance = new DataConnectionPool();

		// close connection in pool
		synchronized (poolLock) {
			while (!pool.isEmpty()) {
				try {
					Connection conn = pool.pop();
					conn.close();
				} catch (Exception e) {
					logger.error( e.getMessage() );
				}
			}
		}

		// close connection in returnpool
		synchronized (returnedPoolLock) {
			while (!returnedConnectionToPool.isEmpty()) {
				try {
					Connection conn = returnedConnectionToPool.pop();
					conn.close();
				} catch (Exception e) {
					logger.error( e.getMessage() );
				}
			}
		}

	}

	public String getUsingHTMLInfo() {
		StringBuffer info = new StringBuffer();

		synchronized (createdLock) {
			info.append("Created connection count:" + this.created + "<br>");
		}

		synchronized (usingLock) {
			info.append("Using connection count:" + usingConnections.values().size() + "<br>");
			info.append("<table border=1><tr><td>Caller</td><td>Using Time(ms)</td></tr>");
			Iterator<UsingConnection> it = usingConnections.values().iterator();
			UsingConnection uc = null;
			while (it.hasNext()) {
				uc = it.next();
				info.append("<tr><td>");
				info.append(uc.getCaller());
				info.append("</td><td>");
				info.append(uc.getUsingTime());
				info.append("</td></tr>");
			}
		}
		info.append("</table>");

		return info.toString();
	}
}
