/* Stand-in for a content item of the outside information service: a file of the WebDAV content server. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResource;
import com.ralnoro.services.webdav.DavStore;
import com.ralnoro.services.webdav.DavPropertyItem;
import com.ralnoro.services.webdav.PropertyName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A file of a WebDAV folder. Its version number is the DAV property "version" (1 when not set);
 * its version names run from 1.0 to the current one.
 */
public class Content implements ContentInterface {
    private static final String VERSION = "version";
    private final FolderInterface parent;
    private final String url;
    private String pending;

    public Content(FolderInterface parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    protected DAVResource resource() throws ServiceException {
        try {
            return new DAVResource(url, null, null);
        } catch (DAVException | java.rmi.RemoteException e) {
            throw new ServiceException(e);
        }
    }

    /** The value of the file's DAV property, or null. */
    protected String property(String name) throws ServiceException {
        try {
            for (DavPropertyItem item : resource().getDavProperties().getDavProperties()) {
                if (item.getDavProperty().getName().getName().equals(name)) {
                    return (String) item.getDavProperty().getValue();
                }
            }
            return null;
        } catch (DAVException e) {
            throw new ServiceException(e);
        }
    }

    protected void setProperty(String name, String value) throws ServiceException {
        try {
            resource().setProperty(new PropertyName(name), value);
        } catch (DAVException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public String getName() {
        String path = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Renames the file in its folder. */
    @Override
    public void setName(String name) throws ServiceException {
        String folder = url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1);
        try {
            resource().moveTo(folder + DavStore.urlName(name));
        } catch (DAVException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public String getReposId() {
        return url;
    }

    @Override
    public RepositoryInterface getRepository() throws ServiceException, java.rmi.RemoteException {
        return parent.getRepository();
    }

    @Override
    public Object getRepositoryEntity() {
        return this;
    }

    /** Files of the content server carry no extensions: those are kept on the metadata server. */
    @Override
    public List getExtensions() {
        return new ArrayList<>();
    }

    @Override
    public void addExtension(String name, String value, String desc) throws ServiceException {
        throw new ServiceException("Extensions are kept on the metadata server, not on the content server: " + url);
    }

    /** Keywords are kept as the comma list of the DAV property Keywords. */
    @Override
    public void addKeyword(String keyword) throws ServiceException {
        String keywords = property("Keywords");
        setProperty("Keywords", keywords == null || keywords.isEmpty() ? keyword : keywords + "," + keyword);
    }

    @Override
    public String getType() {
        return "Content";
    }

    @Override
    public String getEntityKey() {
        return url;
    }

    @Override
    public String getEntityURL() {
        return url;
    }

    @Override
    public PathUrl getPathUrl() throws ServiceException, java.rmi.RemoteException {
        PathUrl folder = parent.getPathUrl();
        List<String> folders = new ArrayList<>(folder.getFolders());
        folders.add(folder.getName());
        return new PathUrl(folder.getRepository(), folders, getName(), getType());
    }

    @Override
    public List<String> getPreviousVersionNames() throws ServiceException {
        String v = property(VERSION);
        int current = v == null ? 1 : Integer.parseInt(v);
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= current; i++) {
            names.add(i + ".0");
        }
        return names;
    }

    /** Raises the version number by one. */
    protected void nextVersion() throws ServiceException {
        List<String> names = getPreviousVersionNames();
        setProperty(VERSION, String.valueOf(names.size() + 1));
    }

    @Override
    public InputStream getContentAsStream() throws ServiceException {
        try {
            return resource().getContentsInputStream();
        } catch (DAVException e) {
            throw new ServiceException(e);
        }
    }

    public byte[] getContentAsBytes() throws ServiceException {
        try (InputStream in = getContentAsStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void setContent(String content) {
        pending = content;
    }

    @Override
    public void setContentType(String contentType) throws ServiceException {
        setProperty("getcontenttype", contentType);
    }

    /** Writes the content set with setContent, if any. */
    @Override
    public void update() throws ServiceException {
        if (pending != null) {
            try {
                resource().putContents(new ByteArrayInputStream(pending.getBytes(StandardCharsets.UTF_8)));
            } catch (DAVException e) {
                throw new ServiceException(e);
            }
            pending = null;
        }
    }

    /** Drops content set and not yet written. */
    @Override
    public void refresh() {
        pending = null;
    }

    @Override
    public FolderInterface getParent() throws ServiceException, java.rmi.RemoteException {
        return parent;
    }

    @Override
    public List getParents() throws ServiceException, java.rmi.RemoteException {
        return Collections.singletonList(parent);
    }

    @Override
    public void delete() throws ServiceException {
        try {
            resource().delete();
        } catch (DAVException e) {
            throw new ServiceException(e);
        }
    }
}
