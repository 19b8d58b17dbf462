/* Stand-in for a resource of the outside WebDAV client, over the folder tree of DavStore. */
package com.ralnoro.services.webdav;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * A file or folder of the WebDAV tree. Each request sets the HTTP status code a server would give:
 * 200 found, 201 created, 204 deleted or replaced, 404 missing, 405 not allowed, 409 parent missing, 412 target exists.
 */
public class DAVResource {
    private static final String[] METHODS = {"OPTIONS", "GET", "HEAD", "PUT", "DELETE", "COPY", "MOVE",
        "MKCOL", "PROPFIND", "PROPPATCH"};
    private final String url;
    private final File file;
    private int statusCode;
    private String statusMessage;
    private String[] allowedMethods;

    /**
     * The user and password are ignored in this stub: no request or sign-in is made, and the
     * resource is simply the local file that DavStore maps the URL to.
     */
    public DAVResource(String url, String user, String password) throws DAVException, RemoteException {
        this.url = url;
        file = DavStore.file(url);
        status(file.exists() ? 200 : 404);
    }

    /** With collection true, creates the folder (MKCOL). */
    public DAVResource(ConnectionInfo info, boolean collection) throws DAVException, RemoteException {
        url = info.getUrl();
        file = DavStore.file(url);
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
            case 412: statusMessage = "Precondition Failed"; break;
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
        // Every file and folder gets the same fixed method list here, not the methods a server
        // would report for that particular resource.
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

    public boolean isCollection() {
        return file.isDirectory();
    }

    /** Writes the file's contents (PUT): 201 created, 204 replaced, 409 if the parent folder is missing. */
    public void putContents(InputStream in) throws DAVException {
        if (!file.getParentFile().isDirectory()) {
            status(409);
            throw new DAVException("Conflict: no folder for " + file.getName());
        }
        boolean existed = file.exists();
        try {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new DAVException("Cannot write " + file.getName(), e);
        }
        status(existed ? 204 : 201);
    }

    /** The URLs of the files and folders of this folder (PROPFIND, depth 1), sorted by name. */
    public List<String> getChildUrls() throws DAVException {
        requireExisting();
        List<String> urls = new ArrayList<>();
        String[] names = file.list();
        if (names != null) {
            Arrays.sort(names);
            String base = url.endsWith("/") ? url : url + "/";
            for (String name : names) {
                if (!name.endsWith(DavStore.PROPERTIES_SUFFIX)) {
                    urls.add(base + DavStore.urlName(name));
                }
            }
        }
        return urls;
    }

    /** Copies the file or folder, with what it holds and its properties, to the URL (COPY): 201, or 412 if it exists. */
    public void copyTo(String target) throws DAVException {
        transfer(target, false);
    }

    /** Moves the file or folder, with what it holds and its properties, to the URL (MOVE): 201, or 412 if it exists. */
    public void moveTo(String target) throws DAVException {
        transfer(target, true);
    }

    private void transfer(String target, boolean move) throws DAVException {
        requireExisting();
        File to = DavStore.file(target);
        // In this stub an existing target always gives 412, so nothing is ever replaced, unlike a
        // WebDAV COPY or MOVE with Overwrite T, which replaces the target; a target inside the
        // source also gives 412.
        if (to.exists() || to.toPath().startsWith(file.toPath())) {
            status(412);
            throw new DAVException("Precondition Failed: " + target);
        }
        if (!to.getParentFile().isDirectory()) {
            status(409);
            throw new DAVException("Conflict: no folder for " + target);
        }
        try {
            copyTree(file, to);
        } catch (IOException e) {
            throw new DAVException("Cannot copy " + file.getName() + " to " + target, e);
        }
        if (move) {
            delete();
        }
        status(201);
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            Files.createDirectory(to.toPath());
            for (File child : from.listFiles()) {
                if (!child.getName().endsWith(DavStore.PROPERTIES_SUFFIX)) {
                    copyTree(child, new File(to, child.getName()));
                }
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
        File props = DavStore.propertiesFile(from);
        if (props.exists()) {
            Files.copy(props.toPath(), DavStore.propertiesFile(to).toPath());
        }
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
