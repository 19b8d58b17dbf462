/* Stand-in for the metadata object wrappers of the outside information service and the objects of the
   outside remote metadata API: one wrapper over a stored object of the metadata server stand-in, with
   thin subclasses for the types the callers tell apart. */
package com.ralnoro.services.information.metadata;

import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.metadata.StoredObject;
import com.ralnoro.metadata.remote.AnalyticColumn;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.MdObject;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.RelationalSchema;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepository;
import com.ralnoro.services.information.RepositoryInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A stored object seen both through the information service (MetadataInterface) and as the entity of
 * the remote API (MdObject). Every change is written to the store at once, so update and refresh
 * only check that the object still exists.
 */
public class OMRObject implements MetadataInterface, MdObject {
    /** The public type of stored types that have one by default. */
    private static final Map<String, String> PUBLIC_TYPES = Map.of("MiningResult", "MiningResults", "Tree", "Folder");

    protected final StoredObject object;

    public OMRObject(StoredObject object) {
        this.object = object;
    }

    /** The wrapper for the object's type. */
    public static MetadataInterface wrap(StoredObject o) {
        switch (o.getType()) {
            case "Person":
                return new OMRPerson(o);
            case "IdentityGroup":
                return "ROLE".equals(o.get("GroupType")) ? new OMRRole(o) : new OMRIdentityGroup(o);
            case "Tree":
                return new Folder(o);
            case "ITChannel":
                return new Channel(o);
            case "PhysicalTable":
            case "RelationalTable":
                return new Table(o);
            case "Column":
                return new ColumnObject(o);
            case "AnalyticColumn":
                return new AnalyticColumnObject(o);
            case "Extension":
                return new ExtensionObject(o);
            case "MiningResult":
                return new MiningResultObject(o);
            case "TextStore":
                return new Text(o);
            case "SASLibrary":
                return new Library(o);
            case "DatabaseSchema":
                return new Schema(o);
            default:
                return new OMRObject(o);
        }
    }

    static List<MetadataInterface> wrapAll(List<StoredObject> objects) {
        List<MetadataInterface> result = new ArrayList<>();
        for (StoredObject o : objects) {
            result.add(wrap(o));
        }
        return result;
    }

    public StoredObject getStoredObject() {
        return object;
    }

    static MetadataServer server() {
        return MetadataServer.getInstance();
    }

    @Override
    public String getId() {
        return object.getId();
    }

    @Override
    public String getName() {
        return object.get("Name");
    }

    @Override
    public void setName(String name) {
        object.set("Name", name);
    }

    public String getDisplayName() {
        return attribute("DisplayName", getName());
    }

    public String getIdentifier() {
        return object.getId();
    }

    /** For identities: the groups and roles it is a member of. */
    public List getIdentityGroups() {
        return wrapAll(object.getAssociated("IdentityGroups"));
    }

    @Override
    public void setDesc(String desc) {
        object.set("Desc", desc);
    }

    @Override
    public void setPublicType(String type) {
        object.set("PublicType", type);
    }

    @Override
    public void setUsageVersion(double version) {
        object.set("UsageVersion", new BigDecimal(version).toPlainString());
    }

    @Override
    public String getType() {
        String publicType = object.get("PublicType");
        return publicType != null && !publicType.isEmpty() ? publicType : PUBLIC_TYPES.getOrDefault(object.getType(), object.getType());
    }

    /** Whether the object is of the type, by public or stored type. */
    boolean isOfType(String type) {
        return type == null || type.equals(getType()) || type.equals(object.getType());
    }

    @Override
    public String getReposId() {
        return object.getId();
    }

    @Override
    public String getFQID() {
        return object.getId();
    }

    @Override
    public RepositoryInterface getRepository() {
        return new OMIRepository(server(), object.getReposId());
    }

    @Override
    public Object getRepositoryEntity() {
        return this;
    }

    /** The folders from the root down: the first folder the object is a member of, then its parents. */
    @Override
    public PathUrl getPathUrl() {
        List<String> folders = new ArrayList<>();
        List<StoredObject> up = "Tree".equals(object.getType()) ? object.getAssociated("ParentTree") : object.getAssociated("Trees");
        while (!up.isEmpty() && up.get(0).getAssociated("ParentTree").size() > 0) {
            folders.add(up.get(0).get("Name"));
            up = up.get(0).getAssociated("ParentTree");
        }
        Collections.reverse(folders);
        String repository = new OMIRepository(server(), object.getReposId()).getDefaultRepositoryName();
        boolean root = "Tree".equals(object.getType()) && object.getAssociated("ParentTree").isEmpty();
        return new PathUrl(repository, folders, root ? "" : getName(), getType());
    }

    @Override
    public String getEntityKey() {
        return object.getId();
    }

    /** The object's URL on the metadata server, its repository last. */
    @Override
    public String getEntityURL() {
        java.util.Properties settings = server().getSettings();
        return "omi://" + settings.getProperty("metadata.host") + ":" + settings.getProperty("metadata.port") + "/"
                + object.getType() + ";id=" + object.getId() + ";reposid=" + object.getReposId();
    }

    @Override
    public List<MetadataInterface> getExtensions() {
        return wrapAll(object.getAssociated("Extensions"));
    }

    @Override
    public void addExtension(String name, String value, String desc) {
        StoredObject extension = server().create(object.getReposId(), "Extension");
        extension.set("Name", name);
        extension.set("Value", value);
        extension.set("Desc", desc);
        object.associate("Extensions", extension);
    }

    /** Keywords are Keyword objects associated with the object. */
    @Override
    public void addKeyword(String keyword) {
        StoredObject stored = server().create(object.getReposId(), "Keyword");
        stored.set("Name", keyword);
        object.associate("Keywords", stored);
    }

    /** Objects of the metadata server keep no versions. */
    @Override
    public List<String> getPreviousVersionNames() {
        return new ArrayList<>();
    }

    @Override
    public void update() throws ServiceException {
        refresh();
    }

    @Override
    public void refresh() throws ServiceException {
        if (server().get(object.getId()) != object) {
            throw new ServiceException("The object " + object.getId() + " no longer exists");
        }
    }

    @Override
    public void updateMetadataAll() {
    }

    public void delete() {
        server().delete(object);
    }

    StoredObject first(String association) {
        List<StoredObject> list = object.getAssociated(association);
        return list.isEmpty() ? null : list.get(0);
    }

    String attribute(String name, String defaultValue) {
        return attribute(object, name, defaultValue);
    }

    /** The object's attribute, or the default when it is unset or empty. */
    static String attribute(StoredObject o, String name, String defaultValue) {
        String value = o.get(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OMRObject && ((OMRObject) o).object == object;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    /** A Tree: subfolders (SubTrees) and items (Members). */
    public static class Folder extends OMRObject implements FolderInterface {
        public Folder(StoredObject object) {
            super(object);
        }

        @Override
        public FolderInterface getSubfolder(String name) {
            for (StoredObject sub : object.getAssociated("SubTrees")) {
                if (name.equals(sub.get("Name"))) {
                    return new Folder(sub);
                }
            }
            return null;
        }

        @Override
        public List<MetadataInterface> getChildren() {
            List<MetadataInterface> children = wrapAll(object.getAssociated("SubTrees"));
            children.addAll(wrapAll(object.getAssociated("Members")));
            return children;
        }

        /** A new subfolder for type Folder, else a new object of the type as a member. */
        @Override
        public MetadataInterface addNewItem(String name, String type) {
            boolean folder = "Folder".equals(type) || "Tree".equals(type);
            StoredObject created = server().create(object.getReposId(), folder ? "Tree" : type);
            created.set("Name", name);
            if (folder) {
                created.set("TreeType", "BIP Folder");
                object.associate("SubTrees", created);
            } else {
                object.associate("Members", created);
            }
            return wrap(created);
        }

        @Override
        public void addItem(MetadataInterface item) {
            StoredObject stored = ((OMRObject) item).object;
            if (!object.getAssociated("Members").contains(stored)) {
                object.associate("Members", stored);
            }
        }

        @Override
        public MetadataInterface getItemByType(String name, String type) {
            for (MetadataInterface child : getChildren()) {
                OMRObject item = (OMRObject) child;
                if (name.equals(item.getName()) && item.isOfType(type)) {
                    return item;
                }
            }
            return null;
        }

        @Override
        public boolean hasDuplicate(String name, String type) {
            return getItemByType(name, type) != null;
        }
    }

    /** An ITChannel. */
    public static class Channel extends OMRObject implements ChannelInterface {
        public Channel(StoredObject object) {
            super(object);
        }

        @Override
        public int getDeliveryTransport() {
            return Integer.parseInt(attribute("DeliveryTransport", "0"));
        }
    }

    /** A PhysicalTable or RelationalTable: columns and the library or schema that holds it. */
    public static class Table extends OMRObject implements PhysicalTableInterface, PhysicalTable {
        public Table(StoredObject object) {
            super(object);
        }

        @Override
        public String getTableName() {
            return attribute("SASTableName", getName());
        }

        @Override
        public PhysicalTableAttributes getPhysicalTableAttributes() {
            PhysicalTableAttributes attributes = new PhysicalTableAttributes();
            attributes.setSasTableName(object.get("SASTableName"));
            return attributes;
        }

        @Override
        public void setPhysicalTableAttributes(PhysicalTableAttributes attributes) {
            object.set("SASTableName", attributes.getSasTableName());
        }

        @Override
        public MetadataInterface getSchema() {
            StoredObject schema = first("TablePackage");
            return schema == null ? null : wrap(schema);
        }

        /** The library that holds the table, or the first library that uses its database schema. */
        @Override
        public SASLibraryInterface getLibrary() {
            StoredObject schema = first("TablePackage");
            if (schema != null && !"SASLibrary".equals(schema.getType())) {
                schema = schema.getAssociated("UsedByPackages").stream()
                        .filter(p -> "SASLibrary".equals(p.getType())).findFirst().orElse(null);
            }
            return schema == null ? null : new Library(schema);
        }

        @Override
        public RelationalSchema getTablePackage() {
            StoredObject schema = first("TablePackage");
            return schema == null ? null : (RelationalSchema) wrap(schema);
        }

        @Override
        public AssociationList getColumns() {
            return new AssociationList(object, "Columns");
        }
    }

    /** A Column. */
    public static class ColumnObject extends OMRObject implements ColumnInterface, Column {
        public ColumnObject(StoredObject object) {
            super(object);
        }

        @Override
        public String getColumnName() {
            return getName();
        }

        @Override
        public void setColumnName(String name) {
            setName(name);
        }

        @Override
        public void setSASColumnName(String name) {
            object.set("SASColumnName", name);
        }

        @Override
        public void setSASColumnType(String type) {
            object.set("SASColumnType", type);
        }

        @Override
        public AssociationList getAnalyticColumns() {
            return new AssociationList(object, "AnalyticColumns");
        }
    }

    /** An AnalyticColumn. */
    public static class AnalyticColumnObject extends OMRObject implements AnalyticColumn {
        public AnalyticColumnObject(StoredObject object) {
            super(object);
        }

        @Override
        public void setLevel(String level) {
            object.set("Level", level);
        }
    }

    /** An Extension. */
    public static class ExtensionObject extends OMRObject implements ExtensionInterface, Extension {
        public ExtensionObject(StoredObject object) {
            super(object);
        }

        @Override
        public String getValue() {
            return object.get("Value");
        }

        @Override
        public void setValue(String value) {
            object.set("Value", value);
        }
    }

    /** A TextStore. */
    public static class Text extends OMRObject implements TextStore {
        public Text(StoredObject object) {
            super(object);
        }

        @Override
        public String getStoredText() {
            return object.get("StoredText");
        }

        @Override
        public void setStoredText(String text) {
            object.set("StoredText", text);
        }
    }

    /** A MiningResult: mining fields, its code (SourceCode) and its source and target tables. */
    public static class MiningResultObject extends OMRObject implements MiningResult {
        public MiningResultObject(StoredObject object) {
            super(object);
        }

        @Override
        public String getSourceCodeType() {
            return object.get("SourceCodeType");
        }

        @Override
        public void setSourceCodeType(String type) {
            object.set("SourceCodeType", type);
        }

        @Override
        public void setMiningAlgorithm(String algorithm) {
            object.set("MiningAlgorithm", algorithm);
        }

        @Override
        public void setMiningFunction(String function) {
            object.set("MiningFunction", function);
        }

        @Override
        public void setMiningTool(String tool) {
            object.set("MiningTool", tool);
        }

        @Override
        public void setModelKey(String key) {
            object.set("ModelKey", key);
        }

        @Override
        public MdObject getSourceCode() {
            StoredObject code = first("SourceCode");
            return code == null ? null : (MdObject) wrap(code);
        }

        @Override
        public AssociationList getTransformationSources() {
            return new AssociationList(object, "TransformationSources");
        }

        @Override
        public AssociationList getTransformationTargets() {
            return new AssociationList(object, "TransformationTargets");
        }
    }

    /** A SASLibrary: libref, engine, its directories or database schema (UsingPackages) and tables. */
    public static class Library extends OMRObject implements SASLibraryInterface, SASLibrary {
        private RepositoryInterface repository;

        public Library(StoredObject object) {
            super(object);
        }

        @Override
        public String getLibref() {
            return object.get("Libref");
        }

        /** libname LIBREF ENGINE "directory"; or, over a database schema, schema=NAME. */
        @Override
        public String generateLibref() {
            StringBuilder code = new StringBuilder("libname ").append(getLibref()).append(' ')
                    .append(attribute("Engine", "BASE"));
            for (StoredObject used : object.getAssociated("UsingPackages")) {
                if ("Directory".equals(used.getType())) {
                    code.append(" \"").append(used.get("DirectoryName")).append('"');
                } else if ("DatabaseSchema".equals(used.getType())) {
                    code.append(" schema=").append(attribute(used, "SchemaName", used.get("Name")));
                }
            }
            return code.append(';').toString();
        }

        /** Its own tables, then those of the database schemas it uses. */
        @Override
        public List<MetadataInterface> getPhysicalTables() {
            List<StoredObject> tables = new ArrayList<>(object.getAssociated("Tables"));
            for (StoredObject used : object.getAssociated("UsingPackages")) {
                if ("DatabaseSchema".equals(used.getType())) {
                    tables.addAll(used.getAssociated("Tables"));
                }
            }
            return wrapAll(tables);
        }

        @Override
        public void setRepository(RepositoryInterface repository) {
            this.repository = repository;
        }

        @Override
        public RepositoryInterface getRepository() {
            return repository != null ? repository : super.getRepository();
        }
    }

    /** A DatabaseSchema: its tables and the libraries that use it. */
    public static class Schema extends OMRObject implements DatabaseSchema {
        public Schema(StoredObject object) {
            super(object);
        }

        @Override
        public AssociationList getUsedByPackages() {
            return new AssociationList(object, "UsedByPackages");
        }
    }
}
