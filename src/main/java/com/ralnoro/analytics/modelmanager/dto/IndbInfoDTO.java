package com.ralnoro.analytics.modelmanager.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Data Object placeholder to hold models metadata for publishing to DB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indbInfoDTO")
public class IndbInfoDTO implements Serializable {

	/**
	 * With FIELD access, JAXB reads and writes the fields directly. Unmarshalling therefore
	 * bypasses the setters, including the blank handling in setDatabasePassword.
	 */
	private static final long serialVersionUID = 310L;

	/**
	 * Like the other boolean flags, this defaults to false when never set or not present in the
	 * XML.
	 */
	public boolean isUseTargetDB() {
		return useTargetDB;
	}

	public void setUseTargetDB(boolean useTargetDB) {
		this.useTargetDB = useTargetDB;
	}
	
	public boolean isSupportNetezzaEP() {
		return supportNetezzaEP;
	}

	public void setSupportNetezzaEP(boolean supportNetezzaEP) {
		this.supportNetezzaEP = supportNetezzaEP;
	}

	@XmlAttribute
	protected String indbMechanism;

	@XmlAttribute
	protected String databaseType;

	@XmlAttribute
	protected String databaseName;

	@XmlAttribute
	protected String databaseServerName;

	@XmlAttribute
	protected String databaseUserId;

	@XmlAttribute
	protected String databaseServerUserId;

	@XmlAttribute
	protected String databaseSchema;

	/**
	 * Starts as an empty array so getDatabasePassword returns "" rather than failing when no
	 * password was ever set.
	 */
	@XmlAttribute
	protected char[] databasePassword = {};

	@XmlAttribute
	protected boolean useModelManagerTable;

	@XmlAttribute
	protected boolean forceRepublishModel;

	@XmlAttribute
	protected String defaultModelName;
	
	@XmlAttribute
	protected boolean supportNetezzaEP;
	
	@XmlAttribute
	protected boolean useTargetDB;
	
	@XmlAttribute
	protected String hdfsPath;
	
	@XmlAttribute
	protected String mrServer;
	

	/**
	 * @return the indbMechanism
	 */
	public String getIndbMechanism() {
		return indbMechanism;
	}

	/**
	 * @param value the indbMechanism to set
	 */
	public void setIndbMechanism(String value) {
		this.indbMechanism = value;
	}

	/**
	 * @return the databaseType
	 */
	public String getDatabaseType() {
		return databaseType;
	}

	/**
	 * @param value the databaseType to set
	 */
	public void setDatabaseType(String value) {
		this.databaseType = value;
	}

	/**
	 * @return the databaseName
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * @param value the databaseName to set
	 */
	public void setDatabaseName(String value) {
		this.databaseName = value;
	}

	/**
	 * @return the databaseServerName
	 */
	public String getDatabaseServerName() {
		return databaseServerName;
	}

	/**
	 * @param value the databaseServerName to set
	 */
	public void setDatabaseServerName(String value) {
		this.databaseServerName = value;
	}

	/**
	 * @return the databaseUserId
	 */
	public String getDatabaseUserId() {
		return databaseUserId;
	}

	/**
	 * @param value the databaseUserId to set
	 */
	public void setDatabaseUserId(String value) {
		this.databaseUserId = value;
	}

	/**
	 * @return the databaseServerUserId
	 */
	public String getDatabaseServerUserId() {
		return databaseServerUserId;
	}

	/**
	 * @param value the databaseServerUserId to set
	 */
	public void setDatabaseServerUserId(String value) {
		this.databaseServerUserId = value;
	}

	/**
	 * @return the databaseSchema
	 */
	public String getDatabaseSchema() {
		return databaseSchema;
	}

	/**
	 * @param value the databaseSchema to set
	 */
	public void setDatabaseSchema(String value) {
		this.databaseSchema = value;
	}

	/**
	 * @return the useModelManagerTable flag
	 */
	public boolean isUseModelManagerTable() {
		return useModelManagerTable;
	}

	/**
	 * @param useModelManagerTable the useModelManagerTable to set
	 */
	public void setUseModelManagerTable(boolean useModelManagerTable) {
		this.useModelManagerTable = useModelManagerTable;
	}

	/**
	 * @return the default model name
	 */
	public String getDefaultModelName() {
		return defaultModelName;
	}

	/**
	 * @param defaultModelName the default model name to set
	 */
	public void setDefaultModelName(final String defaultModelName) {
		this.defaultModelName = defaultModelName;
	}
	
	/**
	 * @return the database password as a string
	 */
	public String getDatabasePassword() {
		// Builds a new String from the array on every call. An empty array yields "".
		return String.valueOf(databasePassword);
	}

	/**
	 * @param databasePassword the password to set
	 */
	public void setDatabasePassword(final String databasePassword) 
	{
		// Null, "" and whitespace-only values such as "   " are all stored as an empty array, so
		// getDatabasePassword then returns "".
		if (StringUtils.isNotBlank(databasePassword)) 
		{
			this.databasePassword = new char[databasePassword.length()];
			this.databasePassword = databasePassword.toCharArray();
		} else {
			this.databasePassword = new char[0];
		}
	}

	/**
	 * @return the forceRepublishModel flag
	 */
	public boolean isForceRepublishModel() {
		return forceRepublishModel;
	}

	/**
	 * @param forceRepublishModel the forceRepublishModel flag to set
	 */
	public void setForceRepublishModel(boolean forceRepublishModel) {
		this.forceRepublishModel = forceRepublishModel;
	}

	/**
	 * get the hdfs path
	 * 
	 * @return the hdfs path
	 */
	public String getHdfsPath() {
		return hdfsPath;
	}

	/**
	 * set the hdfs path
	 * 
	 * @param hdfsPath
	 *            the path
	 */
	public void setHdfsPath(String hdfsPath) {
		this.hdfsPath = hdfsPath;
	}

	/**
	 * get the mrServer
	 * 
	 * @return the map reduce server name
	 */
	public String getMrServer() {
		return mrServer;
	}

	/**
	 * Set the mr server name
	 * 
	 * @param mrServer
	 *            the map reduce server name
	 */
	public void setMrServer(String mrServer) {
		this.mrServer = mrServer;
	}
}
