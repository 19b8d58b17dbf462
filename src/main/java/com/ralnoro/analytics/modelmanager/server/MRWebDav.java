/*
 * Wraps WebDAV calls on the model repository: checking or creating the model root collection,
 * probing whether a URL can be deleted, downloading files, and decrementing or removing stored
 * results. Each call opens a new DAVResource with the stored user and password, except
 * isWebdavAccessible, which uses the credentials passed to it. The model root URL, user and
 * password can be changed through setters and are read at call time.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.eminer.SpkFileTransferException;
import com.ralnoro.services.webdav.ConnectionInfo;
import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResource;
import com.ralnoro.services.webdav.DavPropertyItem;
import com.ralnoro.services.webdav.DavPropertyResult;
import com.ralnoro.services.webdav.PropertyName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class MRWebDav {
	private static final String className = MRWebDav.class.getName();
	private static final String resourceBundleName = className.substring(0,
			className.lastIndexOf(".")) + ".Resources";
	private static Logger logger = LogManager.getLogger(className);
	/**
	 * Appended directly to the results root in deleteResource to find the resource that holds the
	 * COUNT property.
	 */
	private static String spkName = "miningresult.spk";

	private static String DAV_DELETE = "DELETE";
	private static String DAV_COPY = "COPY";
	private static String COUNT = "COUNT";
	private String user;
	/**
	 * Left as an empty array when the supplied password is blank; otherwise holds the password's
	 * characters.
	 */
	private char[] password = new char[0];
	private String modelRootUrl;

	public MRWebDav(ModelRepositoryImpl mr, String modelRootUrl, String user,
			String password) {
		this.modelRootUrl = modelRootUrl;
		this.user = user;
		// isNotBlank treats a whitespace-only password as blank, so such a password also leaves
		// the array empty.
		if (StringUtils.isNotBlank(password)) {
			this.password = new char[password.length()];
			this.password = password.toCharArray();
		}

	}

	/**
	 * Checks if WebDAV is accessible at the model root URL, creating the
	 * folder there if it does not exist.
	 */
	public boolean isWebdavAccessible(String user, String password)
			throws RemoteException, DAVException {
		if (modelRootUrl == null || modelRootUrl.length() < 1)
			return false;

		DAVResource resource = null;
		int rc;
		// 1. Check if the resource is existent
		resource = new DAVResource(modelRootUrl, user, password);
		rc = resource.getStatusCode();
		// A 200 status without COPY among the allowed methods falls through to the 404 test below
		// and ends with false.
		if (rc == 200) {
			// Make sure the resource supports copy. The allowed methods
			// are obtained with an OPTIONS request.
			resource.doOptions();
			String[] methods = resource.getAllowedMethods();
			if (methods != null) {
				for (String method : methods) {
					if (method.equals(DAV_COPY)) {
						return true;
					}
				}
			}
		}

		// 2. DAV resource doesn't exist. Try to create it
		if (rc == 404) {
			if (logger != null) {
				logger.info(modelRootUrl
						+ " does not exist. The program will create one.");
			}

			// The trailing slash is added to the field itself, so later calls also see the slashed
			// URL.
			if (!modelRootUrl.endsWith("/")) {
				modelRootUrl += "/";
			}

			resource = new DAVResource(new ConnectionInfo(modelRootUrl, user,
					password), true);

			// Only 201 Created counts as success for the new collection.
			if (resource.getStatusCode() != 201) {
				String msg = "Failed to create collection " + modelRootUrl;
				if (logger != null) {
					logger.error(msg);
				}
				return false;
			} else {
				if (logger != null) {
					logger.info(modelRootUrl
							+ " is created by the program.");
				}
				return true;
			}
		} else {
			// neither WebDAV existent, nor creatable
			return false;
		}
	}

	/**
	 * Returns true when the URL exists and allows DELETE, or when it returns 404 because there is
	 * nothing to remove; null, empty, other statuses and any exception give false.
	 */
	public boolean canDelete(String url) {
		if (url == null || url.length() < 1)
			return false;

		DAVResource resource = null;
		try {
			int rc;
			// 1. Check if the resource is existing
			resource = new DAVResource(url, user, String.valueOf(password));
			rc = resource.getStatusCode();
			if (rc == 200) {
				// 2.resource is existing. Now make sure it supports delete.
				resource.doOptions();
				String[] methods = resource.getAllowedMethods();
				if (methods != null) {
					for (String method : methods) {
						if (method.equals(DAV_DELETE)) {
							return true;
						}
					}
				}
				return false;
			} else if (rc == 404) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Download the .spk to a local temporary filename.
	 * 
	 */
	public String getSpkFileToLocal(String fileName)
			throws SpkFileTransferException {
		File tempSpk = null;
		FileOutputStream localFile = null;
		try {
			tempSpk = File.createTempFile("sasem", ".spk");
			localFile = new FileOutputStream(tempSpk);
		} catch (IOException e) {
			throw new SpkFileTransferException(e);
		}

		// Get the spk file
		DAVResource resource = null;
		InputStream result = null;
		try {
			try {
				resource = new DAVResource(fileName, user,
						String.valueOf(password));
				result = resource.getContentsInputStream();
				// The status is checked after the stream is opened; a 401 rejects the download
				// with the server's status message.
				if (resource.getStatusCode() == 401) {
					throw new SpkFileTransferException(resource.getStatusMessage());
				}
			} catch (DAVException e) {
				throw new SpkFileTransferException(e);
			} catch (RemoteException e) {
				throw new SpkFileTransferException(e);
			}

			// Copy the file locally
			byte[] buf = new byte[2048];
			int len = 0;
			try {
				while ((len = result.read(buf)) != -1) {
					localFile.write(buf, 0, len);
				}
			} catch (IOException e) {
				throw new SpkFileTransferException(e);
			}
			String localFileName = tempSpk.toString();
			try {
				result.close();
				localFile.close();
			} catch (IOException e) {
				throw new SpkFileTransferException(e);
			}
			// The temporary file lives until the JVM exits, so the caller gets a path it can still
			// read after this method returns.
			tempSpk.deleteOnExit();
			return localFileName;
		} finally {
			// closes what an error above left open
			IOUtils.closeQuietly(result);
			IOUtils.closeQuietly(localFile);
		}
	}

	/**
	 * Returns null on any failure; on success the caller owns the stream and must close it.
	 */
	public InputStream getFile(String fileName) {
		DAVResource resource = null;
		InputStream result = null;
		try {
			resource = new DAVResource(fileName, user,
					String.valueOf(password));
			result = resource.getContentsInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Decrements the COUNT property of the results spk, or removes the
	 * results resource when the count is not greater than one.
	 * 
	 * @param resultsRoot
	 * @throws RemoteException
	 * @throws DAVException
	 */
	public void deleteResource(String resultsRoot) throws DAVException,
			RemoteException {
		// A null or empty root is ignored, as is a spk resource that returns 404.
		if (resultsRoot == null || resultsRoot.equals("")) {
			return;
		}
		// check the resource count
		DAVResource resource = new DAVResource(resultsRoot + spkName, user,
				String.valueOf(password));
		int rc = resource.getStatusCode();
		if (rc == 404) { // resource not existing
			return;
		}
		DavPropertyResult props = resource.getDavProperties();
		for (DavPropertyItem prop : props.getDavProperties()) {
			String name = prop.getDavProperty().getName().getName();
			String propString = (String) prop.getDavProperty().getValue();

			if (!name.equals(COUNT)) {
				continue;
			}

			// A non-numeric COUNT value makes Integer.valueOf throw NumberFormatException out of
			// this method. With COUNT 3 the property is rewritten as 2 and the resource is kept;
			// with COUNT 1 the loop breaks and the whole root is deleted.
			Integer count = Integer.valueOf(propString);
			if (count > 1) {
				count -= 1;
				resource.setProperty(new PropertyName(name),
						String.valueOf(count));
				return;
			} else {
				break;
			}
		}
		// No count property, or count <= 1: remove the resource
		DAVResource rootResource = new DAVResource(resultsRoot, user,
				String.valueOf(password));
		rootResource.delete();
		rc = rootResource.getStatusCode();
		// Only a 204 response is logged; other delete statuses pass silently.
		if (rc == 204 && logger != null) {
			logger.debug("The following resourse " + resultsRoot
					+ " is removed.");
		}
	}

	public void setModelRootUrl(String modelRootUrl) {
		this.modelRootUrl = modelRootUrl;
	}
	
	public void setUserID(String user) {
		this.user = user;
	}
	
	public void setPassword(String password) {
		if (StringUtils.isNotBlank(password)) {
			this.password = new char[password.length()];
			this.password = password.toCharArray();
		}
	}
	
	public String getUserID(){
		return user;
	}

}
