/*
 * Checked exception carrying an optional message; it adds no fields or behaviour beyond Exception.
 */
package com.ralnoro.analytics.modelmanager.server;

import java.io.Serializable;

public class JDBCDriverException extends Exception implements Serializable {
	private static final long serialVersionUID = 41L;
	
	public JDBCDriverException (String str) {
		super (str);
	}
	public JDBCDriverException () {
		super ();
	}
}
