/*
 * Holds a fixed set of install, host, grid and threading settings as mutable fields, each with a
 * plain getter and setter and no validation, defaults or derivation. Every value except the
 * details flag and the timeout is kept as a String, so count-like values such as CPU count, nodes
 * and thread count pass through unparsed. The class is Serializable, so instances can travel as
 * one object.
 */
package com.ralnoro.analytics.modelmanager.dto;

import java.io.Serializable;

public class HPPInfoDTO implements Serializable {
	/**
	 * Java serialization checks this value on read, so changing it makes earlier serialized
	 * instances fail to load.
	 */
	private static final long serialVersionUID = -9129832209648870848L;

	private String install;
	private String installLocation;
	private String commitNum;
	/**
	 * Kept as text; nothing here checks that it is numeric, so callers that parse it must handle
	 * null or malformed values.
	 */
	private String cpuCount;
	private String dataserver;
	private String gridhost;
	private String nodes;
	private String nthreads;
	private String host;
	/**
	 * Until the setters run, details is false and timeout is 0.
	 */
	private boolean details;
	private int timeout;

	/**
	 * These grid settings stay null until set, and the getters return null as is.
	 */
	private String gridRSHCommand;
	private String gridReplyHost;
	private String gridPortRange;
	private String gridPath;
	private String gridMode;
	
	public String getCommitNum() {
		return commitNum;
	}

	public void setCommitNum(String commitNum) {
		this.commitNum = commitNum;
	}

	public String getCpuCount() {
		return cpuCount;
	}

	public void setCpuCount(String cpuCount) {
		this.cpuCount = cpuCount;
	}

	public String getDataserver() {
		return dataserver;
	}

	public void setDataserver(String dataserver) {
		this.dataserver = dataserver;
	}

	public boolean isDetails() {
		return details;
	}

	public void setDetails(boolean details) {
		this.details = details;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Any int is accepted, including zero and negative values.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getGridhost() {
		return gridhost;
	}

	public void setGridhost(String gridhost) {
		this.gridhost = gridhost;
	}

	public String getInstall() {
		return install;
	}

	public void setInstall(String install) {
		this.install = install;
	}

	public String getInstallLocation() {
		return installLocation;
	}

	public void setInstallLocation(String installLocation) {
		this.installLocation = installLocation;
	}

	public String getNodes() {
		return nodes;
	}

	public void setNodes(String nodes) {
		this.nodes = nodes;
	}

	public String getNthreads() {
		return nthreads;
	}

	public void setNthreads(String nthreads) {
		this.nthreads = nthreads;
	}

	public String getGridRSHCommand() {
		return gridRSHCommand;
	}

	public void setGridRSHCommand(String gridRSHCommand) {
		this.gridRSHCommand = gridRSHCommand;
	}

	public String getGridReplyHost() {
		return gridReplyHost;
	}

	public void setGridReplyHost(String gridReplyHost) {
		this.gridReplyHost = gridReplyHost;
	}

	public String getGridPortRange() {
		return gridPortRange;
	}

	public void setGridPortRange(String gridPortRange) {
		this.gridPortRange = gridPortRange;
	}

	public String getGridPath() {
		return gridPath;
	}

	public void setGridPath(String gridPath) {
		this.gridPath = gridPath;
	}

	public String getGridMode() {
		return gridMode;
	}

	public void setGridMode(String gridMode) {
		this.gridMode = gridMode;
	}
}
