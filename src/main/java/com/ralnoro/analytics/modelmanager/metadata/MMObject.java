/*
 * Represents a model-manager folder by its URL in the WebDAV store and reads its attributes from
 * the resource's DAV properties. Property names form three groups: keys starting with user. are
 * user attributes, keys starting with history. are numbered history entries, and the rest are
 * ordinary properties. Children come from the resource's child URLs, each turned by
 * DAVRepository.wrap into an MMContent for a file or a typed folder object. Parents come from
 * DAVRepository.parentOf, which returns null at the repository root. addTextFile and the Content
 * case of addNewItem both store their bytes through writeFile.
 */
package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.analytics.modelmanager.util.DAVUtility;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.io.ReaderAdapter;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.Content;
import com.ralnoro.services.information.metadata.ContentInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.webdav.ConnectionInfo;
import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResource;
import com.ralnoro.services.webdav.DavPropertyItem;
import com.ralnoro.text.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

/**
 * A model-manager object: a folder of the WebDAV store. Its URL is its entity URL; its attributes
 * are DAV properties (Type, UUID, EntityKey, Description, Owner, ...), user attributes the DAV
 * properties named user.NAME and history entries those named history.N; its files are DAV files.
 * Attributes are written at once, so update() and refresh() have nothing to do.
 */
public class MMObject extends Content implements MMFolderInterface {
    /**
     * Prefix of the DAV property names that hold user attributes: setMMUserAttributes adds it,
     * getUserProperties strips it and getProperties leaves such keys out.
     */
    public static final String USER = "user.";
    /**
     * Prefix of history entry names, followed by a sequence number starting at 1, so history.3 is
     * the third entry addHistory wrote.
     */
    public static final String HISTORY = "history.";
    /** The messages of the metadata package. */
    private static final String resourceBundleName = MMObject.class.getPackage().getName() + ".Resources";
    /**
     * Turns child and parent URLs into objects and builds the path; visible to subclasses.
     */
    protected final DAVRepository repository;
    /**
     * Used by childUrl, getPath and parentOf; childUrl appends "/" and the name, so a trailing
     * slash here would give a double slash in child URLs.
     */
    private final String url;

    /** The message of the key in the metadata package's Resources.properties, formatted with the arguments. */
    static String message(String key, Object... args) {
        // Package-private so DAVRepository builds its error messages from the same bundle; the
        // arguments fill the placeholders of the text found for the key.
        return Message.format(ResourceBundleHandler.getRBString(key, resourceBundleName), args);
    }

    public MMObject(DAVRepository repository, String url) {
        // Passes no parent to Content, because getParent is overridden to find the parent from the
        // URL through the repository.
        super(null, url);
        this.repository = repository;
        this.url = url;
    }

    /** The URL of the child of this folder named name. */
    public String childUrl(String name) {
        return url + "/" + DAVUtility.encode(name);
    }

    /** Sets an attribute; a null value is written as "". */
    public void set(String name, String value) throws ServiceException {
        // A null description from DAVRepository.create is stored this way as an empty Description
        // property.
        setProperty(name, value == null ? "" : value);
    }

    /** All DAV properties of the object. */
    protected Map<String, String> attributes() throws ServiceException {
        try {
            // A TreeMap keeps the names sorted, so callers that iterate the map see properties in
            // name order.
            Map<String, String> map = new TreeMap<String, String>();
            for (DavPropertyItem item : resource().getDavProperties().getDavProperties()) {
                map.put(item.getDavProperty().getName().getName(), (String) item.getDavProperty().getValue());
            }
            return map;
        } catch (DAVException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public String getMMAttribute(String name) throws ServiceException {
        return property(name);
    }

    /** The attribute as a boolean: true only for "true" or "Y". */
    protected boolean flag(String name) throws ServiceException {
        String value = property(name);
        // Example: "Y", "y" and "TRUE" give true; "N", "yes", "" and a missing property give
        // false.
        return "true".equalsIgnoreCase(value) || "Y".equalsIgnoreCase(value);
    }

    @Override
    public String getType() {
        try {
            String type = property("Type");
            // An object without a Type property counts as a plain Folder; the checked
            // ServiceException is wrapped because this method declares no exceptions.
            return type == null ? "Folder" : type;
        } catch (ServiceException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getEntityKey() {
        try {
            return property("EntityKey");
        } catch (ServiceException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getGUID() throws ServiceException {
        return property("UUID");
    }

    @Override
    public String getDescription() throws ServiceException {
        return property("Description");
    }

    @Override
    public String getOwner() throws ServiceException {
        return property("Owner");
    }

    @Override
    public List getKeywords() throws ServiceException {
        String keywords = property("Keywords");
        // Splits on commas without trimming, so "a, b" gives "a" and " b"; an empty or missing
        // value gives a new empty list.
        return keywords == null || keywords.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(keywords.split(",")));
    }

    @Override
    public Map<String, Object> getProperties() throws ServiceException {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, String> e : attributes().entrySet()) {
            // Both user and history keys are left out, so the map holds only attributes such as
            // Type, UUID or Description.
            if (!e.getKey().startsWith(USER) && !e.getKey().startsWith(HISTORY)) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return map;
    }

    @Override
    public Map<String, String> getUserProperties() throws ServiceException {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, String> e : attributes().entrySet()) {
            if (e.getKey().startsWith(USER)) {
                // The prefix is cut off, so a property user.region comes back under the key
                // region.
                map.put(e.getKey().substring(USER.length()), e.getValue());
            }
        }
        return map;
    }

    @Override
    public Map<String, String> getMMUserAttributes() throws ServiceException {
        return getUserProperties();
    }

    @Override
    public void setMMUserAttributes(Map<String, String> attributes) throws ServiceException {
        // Each entry is written as its own property; keys absent from the map are not touched, so
        // this adds or replaces user attributes but removes none.
        for (Map.Entry<String, String> e : attributes.entrySet()) {
            set(USER + e.getKey(), e.getValue());
        }
    }

    /** The history entries, oldest first: time, operation and information. */
    public List<String> getHistory() throws ServiceException {
        // Suffixes are parsed as integers and sorted numerically, so history.10 follows history.9,
        // not history.1; a suffix that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        Map<Integer, String> entries = new TreeMap<Integer, String>();
        for (Map.Entry<String, String> e : attributes().entrySet()) {
            if (e.getKey().startsWith(HISTORY)) {
                entries.put(Integer.valueOf(e.getKey().substring(HISTORY.length())), e.getValue());
            }
        }
        return new ArrayList<String>(entries.values());
    }

    /**
     * Numbers the entry one past the current count, so after four entries it writes history.5; the
     * text starts with the current Date in its toString form.
     */
    @Override
    public void addHistory(String operation, String info) throws ServiceException {
        set(HISTORY + (getHistory().size() + 1), new Date() + " " + operation + ": " + info);
    }

    @Override
    public String getEntityURL() {
        return url;
    }

    /** The path of the object in its repository: SBIP://REPOSITORY/FOLDER/.../NAME. */
    public String getPath() {
        return repository.pathOf(url);
    }

    @Override
    public PathUrl getPathUrl() {
        return new PathUrl(getPath() + "(" + getType() + ")");
    }

    @Override
    public DAVRepository getRepository() {
        return repository;
    }

    @Override
    public FolderInterface getParent() throws ServiceException, RemoteException {
        return repository.parentOf(url);
    }

    @Override
    public List getParents() throws ServiceException, RemoteException {
        List<FolderInterface> parents = new ArrayList<FolderInterface>();
        // Walks upward until parentOf returns null at the repository root, so the list runs from
        // the nearest parent outward and leaves out this object.
        for (FolderInterface p = getParent(); p != null; p = ((ContentInterface) p).getParent()) {
            parents.add(p);
        }
        return parents;
    }

    /** This object, or the nearest folder above it, that is of the class given; null if none. */
    private <T> T findParent(Class<T> kind) throws ServiceException, RemoteException {
        // Starts with this object itself, so a project asked for its parent project returns
        // itself.
        for (MetadataInterface o = this; o != null; o = ((MMObject) o).getParent()) {
            if (kind.isInstance(o)) {
                return kind.cast(o);
            }
        }
        return null;
    }

    @Override
    public ProjectInterface findParentProject() throws ServiceException, RemoteException {
        return findParent(ProjectInterface.class);
    }

    @Override
    public VersionInterface findParentVersion() throws ServiceException, RemoteException {
        return findParent(VersionInterface.class);
    }

    @Override
    public List getItems() throws ServiceException, RemoteException {
        try {
            List<MetadataInterface> items = new ArrayList<MetadataInterface>();
            // Each child URL is wrapped through the repository, so the list can mix MMContent
            // files with folder objects of any type.
            for (String child : resource().getChildUrls()) {
                items.add(repository.wrap(child));
            }
            return items;
        } catch (DAVException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<MetadataInterface> getChildren() throws ServiceException, RemoteException {
        return getItems();
    }

    @Override
    public List getSubfolders() throws ServiceException, RemoteException {
        List<MMFolderInterface> folders = new ArrayList<MMFolderInterface>();
        for (Object item : getItems()) {
            if (item instanceof MMFolderInterface) {
                folders.add((MMFolderInterface) item);
            }
        }
        return folders;
    }

    @Override
    public MetadataInterface getItem(String name) throws ServiceException, RemoteException {
        // Lists the folder again on each call and compares names exactly and case-sensitively; the
        // first match wins.
        for (Object item : getItems()) {
            if (((MetadataInterface) item).getName().equals(name)) {
                return (MetadataInterface) item;
            }
        }
        return null;
    }

    @Override
    public FolderInterface getSubfolder(String name) throws ServiceException, RemoteException {
        MetadataInterface item = getItem(name);
        // A file of that name gives null, not the file.
        return item instanceof FolderInterface ? (FolderInterface) item : null;
    }

    @Override
    public MetadataInterface getItemByType(String name, String type) throws ServiceException, RemoteException {
        MetadataInterface item = getItem(name);
        // Name and type must both match; a folder's type comes from its Type property, defaulting
        // to Folder.
        return item != null && item.getType().equals(type) ? item : null;
    }

    /** Copies the item into this folder. */
    @Override
    public void addItem(MetadataInterface item) throws ServiceException, RemoteException {
        try {
            // The copy keeps the item's name under this folder, and the source is left in place.
            new DAVResource(item.getEntityURL(), null, null).copyTo(childUrl(item.getName()));
        } catch (DAVException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public boolean hasDuplicate(String name, String type) throws ServiceException, RemoteException {
        return getItemByType(name, type) != null;
    }

    /** A new file ("Content": empty) or folder of the type given. */
    @Override
    public MetadataInterface addNewItem(String name, String type) throws ServiceException, RemoteException {
        // An empty file is written without override, so a taken file name raises a
        // ServiceException; any other type becomes a folder through DAVRepository.create, which
        // also refuses a taken name.
        if ("Content".equals(type)) {
            writeFile(name, new byte[0], false);
            return repository.wrap(childUrl(name));
        }
        return repository.create(this, name, type, null);
    }

    /** The named file of this folder, or null. */
    public MMContent getFile(String name) throws ServiceException, RemoteException {
        MetadataInterface item = getItem(name);
        return item instanceof MMContent ? (MMContent) item : null;
    }

    @Override
    public InputStream getBinaryFile(String name) throws ServiceException, RemoteException {
        MMContent file = getFile(name);
        if (file == null) {
            throw new ServiceException(message("mmobject.no.file.fmt.txt", name, getPath()));
        }
        return file.getContentAsStream();
    }

    /** The named file as text, or null when there is none. */
    public String getText(String name) throws ServiceException, RemoteException {
        MMContent file = getFile(name);
        // Decodes the bytes as UTF-8, the charset addTextFile writes with.
        return file == null ? null : new String(file.getContentAsBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Writes a file. An existing file is replaced only with override, and then gets the next
     * version number.
     */
    public MMContent writeFile(String name, byte[] data, boolean override) throws ServiceException, RemoteException {
        // The lookup comes before the write, so afterwards the code knows whether a file was
        // replaced and needs a new version.
        MMContent existing = getFile(name);
        if (existing != null && !override) {
            throw new ServiceException(message("mmobject.file.exists.fmt.txt", name, getPath()));
        }
        try {
            new DAVResource(childUrl(name), null, null).putContents(new ByteArrayInputStream(data));
        } catch (DAVException | RemoteException e) {
            throw new ServiceException(e);
        }
        // Wrapped again after the write so the returned object stands for the stored file.
        MMContent file = (MMContent) repository.wrap(childUrl(name));
        if (existing != null) {
            // Only a replaced file gets a new version number; a first write leaves its version
            // alone.
            file.increaseVersionNumber();
        }
        return file;
    }

    @Override
    public ContentInterface addTextFile(ReaderAdapter data, String name, boolean override) throws ServiceException, RemoteException {
        try {
            // Reads the whole reader into one string in memory, then stores it as UTF-8 bytes.
            return writeFile(name, IOUtils.toString(data).getBytes(StandardCharsets.UTF_8), override);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    /** Makes the folder of this object in the store. */
    public void makeFolder() throws ServiceException {
        try {
            DAVResource folder = new DAVResource(new ConnectionInfo(url, null, null), true);
            // Any status but 201 Created becomes a ServiceException carrying the status message
            // and the URL.
            if (folder.getStatusCode() != 201) {
                throw new ServiceException(folder.getStatusMessage() + ": " + url);
            }
        } catch (DAVException | RemoteException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public String toString() {
        return getPath();
    }
}
