/* Stand-in for a resource of the outside WebDAV client, over the folder tree of DavStore. */
package com.ralnoro.services.webdav;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A file or folder of the WebDAV tree. Each request sets the HTTP status code a server would give:
 * 200 found, 201 created, 204 deleted, 404 missing, 405 not allowed, 409 parent missing.
 */
public class DAVResource {
    private static final String[] METHODS = {"OPTIONS", "GET", "HEAD", "PUT", "DELETE", "COPY", "MOVE",
        "MKCOL", "PROPFIND", "PROPPATCH"};
    private final File file;
    private int statusCode;
    private String statusMessage;
    private String[] allowedMethods;

    public DAVResource(String url, String user, String password) throws DAVException, RemoteException {
        file = DavStore.file(url);
        status(file.exists() ? 200 : 404);
    }

    /** With collection true, creates the folder (MKCOL). */
    public DAVResource(ConnectionInfo info, boolean collection) throws DAVException, RemoteException {
        file = DavStore.file(info.getUrl());
        if (!collection) {
            status(file.exists() ? 200 : 404);
        } else if (file.exists()) {
            status(405);
        } else {
            status(file.mkdir() ? 201 : 409);
        }
    }

    private void status(int code) {
        statusCode = code;
        switch (code) {
            case 200: statusMessage = "OK"; break;
            case 201: statusMessage = "Created"; break;
            case 204: statusMessage = "No Content"; break;
            case 404: statusMessage = "Not Found"; break;
            case 405: statusMessage = "Method Not Allowed"; break;
            default: statusMessage = "Conflict";
        }
    }

    private void requireExisting() throws DAVException {
        if (!file.exists()) {
            status(404);
            throw new DAVException("Not Found: " + file.getName());
        }
        status(200);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void doOptions() throws DAVException {
        requireExisting();
        allowedMethods = METHODS.clone();
    }

    public String[] getAllowedMethods() {
        return allowedMethods;
    }

    public InputStream getContentsInputStream() throws DAVException {
        requireExisting();
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new DAVException("Cannot read " + file.getName(), e);
        }
    }

    public DavPropertyResult getDavProperties() throws DAVException {
        requireExisting();
        Properties props = DavStore.properties(file);
        List<DavPropertyItem> items = new ArrayList<>();
        for (String name : props.stringPropertyNames()) {
            items.add(new DavPropertyItem(new DavProperty(new PropertyName(name), props.getProperty(name))));
        }
        return new DavPropertyResult(items);
    }

    public void setProperty(PropertyName name, String value) throws DAVException {
        requireExisting();
        Properties props = DavStore.properties(file);
        props.setProperty(name.getName(), value);
        DavStore.store(file, props);
    }

    /** Deletes the file, or the folder with all it holds, and their properties. */
    public void delete() throws DAVException {
        requireExisting();
        File props = DavStore.propertiesFile(file);
        if (!deleteTree(file) || (props.exists() && !props.delete())) {
            throw new DAVException("Cannot delete " + file.getName());
        }
        status(204);
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return f.delete();
    }
}
