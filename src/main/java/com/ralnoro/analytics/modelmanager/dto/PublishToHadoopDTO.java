package com.ralnoro.analytics.modelmanager.dto;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * DTO to publish model to Hadoop
 */
public class PublishToHadoopDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	// basic server information
	private String hdfsServer;
	/**
	 * Ports default to 0 and the setters do no range check.
	 */
	private int hdfsPort;
	private String mrServer;
	private int mrPort;
	private String hdfsPath;
	private String user;
	/**
	 * Starts empty so getPassword returns "" rather than failing when no password was set.
	 */
	private char[] password = new char[0];
    private String trainTable;
    
	// action can either be publish model or drop the model
	public static final int ACTION_PUBLISH = 0;
	/**
	 * These two values are the only ones setAction accepts.
	 */
	public static final int ACTION_DROP = 1;

	/**
	 * Defaults to 0, which equals ACTION_PUBLISH, so a new DTO publishes unless setAction is
	 * called.
	 */
	private int action;

	private boolean autoValidate;
	private boolean keepOnFailure;
	private boolean verbose;
	private boolean useModelInput;
	/**
	 * Defaults to false. Per the accessor comments, this creates a differently named model rather
	 * than overwriting.
	 */
	private boolean replaceExist;
	
	// publish name and notes
	private String publishName;
	private String publishNotes;

	/**
	 * No validation, so zero and negative sizes are stored as given.
	 */
	private int sampleSize;

	public String getHdfsServer() {
		return hdfsServer;
	}

	public void setHdfsServer(String hdfsServer) {
		this.hdfsServer = hdfsServer;
	}

	public int getHdfsPort() {
		return hdfsPort;
	}

	public void setHdfsPort(int hdfsPort) {
		this.hdfsPort = hdfsPort;
	}

	public String getMrServer() {
		return mrServer;
	}

	public void setMrServer(String mrServer) {
		this.mrServer = mrServer;
	}

	public int getMrPort() {
		return mrPort;
	}

	public String getTrainTable() {
		return trainTable;
	}

	public void setTrainTable(String trainTable) {
		this.trainTable = trainTable;
	}

	public void setMrPort(int mrPort) {
		this.mrPort = mrPort;
	}

	public String getHdfsPath() {
		return hdfsPath;
	}

	public void setHdfsPath(String hdfsPath) {
		this.hdfsPath = hdfsPath;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		// Any other value throws IllegalArgumentException and leaves the current action unchanged.
		if ((action != ACTION_PUBLISH) && (action != ACTION_DROP)) {
			throw new IllegalArgumentException("Use ACTION_PUBLISH or ACTION_DROP instead.");
		}
		this.action = action;
	}

	public boolean isAutoValidate() {
		return autoValidate;
	}

	public void setAutoValidate(boolean autoValidate) {
		this.autoValidate = autoValidate;
	}

	public boolean isKeepOnFailure() {
		return keepOnFailure;
	}

	public void setKeepOnFailure(boolean keepOnFailure) {
		this.keepOnFailure = keepOnFailure;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public String getPublishName() {
		return publishName;
	}

	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}

	public String getPublishNotes() {
		return publishNotes;
	}

	public void setPublishNotes(String publishNotes) {
		this.publishNotes = publishNotes;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the password as a string
	 */
	public String getPassword() {
		return String.valueOf(password);
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(final String password) {
		// Null, "" and whitespace-only passwords are all stored as an empty array, so getPassword
		// returns "".
		if (StringUtils.isNotBlank(password)) {
			this.password = new char[password.length()];
			this.password = password.toCharArray();
		} else {
			this.password = new char[0];
		}
	}

	/**
	 * @return the usemodelinput
	 */
	public boolean isUseModelInput() {
		return useModelInput;
	}

	/**
	 * @param useModelInput
	 *            the usemodelinput to set
	 */
	public void setUseModelInput(boolean useModelInput) {
		this.useModelInput = useModelInput;
	}

	/**
	 * Gets the sample size
	 * @return The sample size
	 */
	public int getSampleSize() {
		return sampleSize;
	}

	/**
	 * Sets the sample size
	 * @param sampleSize The sample size
	 */
	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}
	
	/**
	 * Gets whether to overwrite existing model on the same HDFS path.
	 * @return 	  true if to overwrite existing model.
	 * 			false if create a model with different name but
	 * 			same content.
	 */
	public boolean isReplaceExist() {
		return replaceExist;
	}

	/**
	 * Sets whether to overwrite existing model on the same HDFS path.
	 * @param replaceExist Set parameter to true to overwrite existing 
	 * 					   model. Set parameter to false to create
	 * 					   a model with different name but same content.
	 */
	public void setReplaceExist(boolean replaceExist) {
		this.replaceExist = replaceExist;
	}
}
