package com.ralnoro.analytics.modelmanager.server;

/**
 * Checked exception for rejected PMML input; callers must declare or handle it.
 */
public class MRBadPMMLException extends java.lang.Exception {
	static final long serialVersionUID = 1851786651171414199L;

	public MRBadPMMLException() {

	}

	/**
	 * Constructs an instance of <code>MRBadPMMLException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public MRBadPMMLException(String msg) {
		super(msg);
	}
}
