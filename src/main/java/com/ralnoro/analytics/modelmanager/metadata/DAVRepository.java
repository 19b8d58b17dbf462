package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.analytics.modelmanager.core.template.ModelTemplateManager;
import com.ralnoro.analytics.modelmanager.util.DAVUtility;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResource;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The model-manager repository: the WebDAV folder tree under its root URL. A folder is the
 * object of the class its Type property names; a file is an MMContent. Its path is
 * SBIP://NAME/FOLDER/.../OBJECT.
 */
public class DAVRepository implements RepositoryInterface {
    private final String name;
    private final String url;
    private ModelTemplateManager modelTemplateManager;

    public DAVRepository(String name, String url) {
        this.name = name;
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getUrl() {
        return url;
    }

    public ModelTemplateManager getModelTemplateManager() {
        return modelTemplateManager;
    }

    public void setModelTemplateManager(ModelTemplateManager modelTemplateManager) {
        this.modelTemplateManager = modelTemplateManager;
    }

    public String pathOf(String objectUrl) {
        return "SBIP://" + name + DAVUtility.decode(objectUrl.substring(url.length()));
    }

    /** The URL of a path SBIP://NAME/..., with or without its (TYPE); null for another repository. */
    public String urlOf(String path) {
        String prefix = "SBIP://" + name;
        String p = path.endsWith(")") && path.lastIndexOf('(') > 0 ? path.substring(0, path.lastIndexOf('(')) : path;
        if (!p.equals(prefix) && !p.startsWith(prefix + "/")) {
            return null;
        }
        StringBuilder u = new StringBuilder(url);
        for (String part : p.substring(prefix.length()).split("/")) {
            if (!part.isEmpty()) {
                u.append('/').append(DAVUtility.encode(part));
            }
        }
        return u.toString();
    }

    /** The folder holding the object, or null for the root. */
    public MMObject parentOf(String objectUrl) throws ServiceException, RemoteException {
        String u = objectUrl.endsWith("/") ? objectUrl.substring(0, objectUrl.length() - 1) : objectUrl;
        if (u.length() <= url.length() || !u.startsWith(url)) {
            return null;
        }
        return (MMObject) wrap(u.substring(0, u.lastIndexOf('/')));
    }

    /** The object at the URL, or null when there is none. */
    public MetadataInterface wrap(String objectUrl) throws ServiceException, RemoteException {
        try {
            DAVResource r = new DAVResource(objectUrl, null, null);
            if (r.getStatusCode() == 404) {
                return null;
            }
            if (!r.isCollection()) {
                return new MMContent(parentOf(objectUrl), objectUrl);
            }
            return MMTypes.create(this, new MMObject(this, objectUrl).getType(), objectUrl);
        } catch (DAVException e) {
            throw new ServiceException(e);
        }
    }

    public MMObject getRootFolder() throws ServiceException, RemoteException {
        return (MMObject) wrap(url);
    }

    /**
     * Makes a folder of the type under the parent, with a new UUID and entity key. A name that is
     * taken in the parent is refused.
     */
    public MMObject create(MMObject parent, String objectName, String type, String description) throws ServiceException, RemoteException {
        if (parent.getItem(objectName) != null) {
            throw new ServiceException(MMObject.message("davrepo.duplicate.name.fmt.txt", objectName, parent.getPath()));
        }
        MMObject o = MMTypes.create(this, type, parent.childUrl(objectName));
        o.makeFolder();
        o.set("Type", type);
        o.set("UUID", UUID.randomUUID().toString());
        o.set("EntityKey", UUID.randomUUID().toString().replace("-", ""));
        o.set("Description", description);
        return o;
    }

    /**
     * The objects under the filter's DAV base (else the whole tree), the base included, of the
     * filter's type (any when none) whose attribute has the filter's value.
     */
    public List search(FilterInterface filter) throws ServiceException, RemoteException {
        String base = filter instanceof Filter && ((Filter) filter).getDAVBase() != null ? ((Filter) filter).getDAVBase() : url;
        if (filter.getAttribute() != null && filter.getCondition() != FilterInterface.EQUALS) {
            throw new ServiceException(MMObject.message("davrepo.filter.condition.fmt.txt", String.valueOf(filter.getCondition())));
        }
        List<MetadataInterface> found = new ArrayList<MetadataInterface>();
        MetadataInterface start = wrap(base);
        if (start != null) {
            collect(start, filter, found);
        }
        return found;
    }

    private void collect(MetadataInterface o, FilterInterface filter, List<MetadataInterface> found) throws ServiceException, RemoteException {
        boolean typeOk = filter.getType() == null || filter.getType().equals(o.getType());
        if (typeOk && (filter.getAttribute() == null || (o instanceof MMObject
                && filter.getValue().equals(((MMObject) o).getMMAttribute(filter.getAttribute()))))) {
            found.add(o);
        }
        if (o instanceof MMObject) {
            for (Object child : ((MMObject) o).getItems()) {
                collect((MetadataInterface) child, filter, found);
            }
        }
    }

    /** The one object whose attribute has the value, or null. */
    public MetadataInterface find(String attribute, String value) throws ServiceException, RemoteException {
        List found = search(new Filter(attribute, FilterInterface.EQUALS, value));
        return found.isEmpty() ? null : (MetadataInterface) found.get(0);
    }

    /** A new object of the type under parent, the root folder when parent is null. */
    @Override
    public MetadataInterface newMetadata(MetadataInterface parent, String name, String type) throws ServiceException, RemoteException {
        return create(parent == null ? getRootFolder() : (MMObject) parent, name, type, null);
    }

    /** Objects are written to the content server when made; this writes pending changes. */
    @Override
    public void addEntity(MetadataInterface entity) throws ServiceException, RemoteException {
        entity.update();
    }

    @Override
    public ServerInterface getServer() throws ServiceException {
        throw new ServiceException(MMObject.message("davrepo.no.server.fmt.txt", name));
    }

    @Override
    public UserContextInterface getUserContext() throws ServiceException {
        throw new ServiceException(MMObject.message("davrepo.no.user.context.fmt.txt", name));
    }
}
