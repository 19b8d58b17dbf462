/*
 * Reads, creates and updates a product's configuration, which is stored as metadata objects on a
 * repository server reached through an IOMI connection, and keeps one configuration map per
 * repository id in memory. read sends a GetMetadataObjects request and turns the reply into a map
 * holding the software component, the two RMI registry properties and the three tree ids. When a
 * component exists, read has completeRequiredConfiguration add whatever parts are missing.
 * installNewConfiguration builds everything from an empty map and then returns the cached result
 * through read. write reads first, installs when no component is found, sends the new host and
 * port values, and drops the cache entry so the next read goes back to the server.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.ApplicationInfo;
import com.ralnoro.analytics.modelmanager.util.Objects;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.analytics.modelmanager.util.XML;
import com.ralnoro.meta.SASOMI.IOMI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance holds one connection and its own cache, so two instances working on the same
 * repository do not see each other's cached maps.
 */
public class ConfigurationStore {

    private static final String className = ConfigurationStore.class.getName();
    /**
     * The bundle sits next to this class, e.g. "com.ralnoro.analytics.modelmanager.server.Resources".
     */
    private static final String resourceBundleName = className.substring(0,
            className.lastIndexOf(".")) + ".Resources";
    private static Logger logger = LogManager.getLogger(className);
    private IOMI _iomi;// the connection to use for this configuration
    // object
    // constants

    private static final String CLASSID = "com.ralnoro.analytics.modelmanager.ModelManagement";
    /**
     * These version attributes are written onto a software component that is newly created or
     * rewritten.
     */
    private static final String PRODUCT_NAME = ApplicationInfo.NAME;
    private static final String SOFTWARE_VERSION = ApplicationInfo.VERSION;
    private static final String MAJOR = ApplicationInfo.VERSION_MAJOR;
    private static final String MINOR = ApplicationInfo.VERSION_MINOR;
    /**
     * Tree and property display names are looked up once, when the class loads, from the bundle
     * named above.
     */
    private static final String REPOSITORY_FOLDER_NAME = ResourceBundleHandler.getRBString(
            "configuration.repositoryfolder.txt", resourceBundleName);
    private static final String MODELS_FOLDER_NAME = ResourceBundleHandler.getRBString(
            "configuration.modelsfolder.txt", resourceBundleName);
    private static final String SERVICE_FOLDER_NAME = ResourceBundleHandler.getRBString(
            "configuration.servicefolder.txt", resourceBundleName);

    private static final String RMI_REGISTRY_HOST_NAME = ResourceBundleHandler.getRBString(
            "configuration.rmiregistryhost.txt", resourceBundleName);
    private static final String RMI_REGISTRY_PORT_NAME = ResourceBundleHandler.getRBString(
            "configuration.rmiregistryport.txt", resourceBundleName);

    /**
     * TreeType values that identify the three trees, both in server replies and in add requests.
     */
    public static final String REPOSITORY_TREE = "ModelManagementRepositories";
    public static final String MM_MODEL_TREE = "ModelManagementModels";
    public static final String MM_SERVICE_TREE = "ModelManagementServices";

    /**
     * Map keys under which readConfigurationFromXML stores each tree's Id;
     * completeRequiredConfiguration treats a key that is present as an existing tree.
     */
    public static final String REPOSITORY_TREE_ID = "RepositoryTreeID";
    public static final String MODEL_TREE_ID = "ModelsTreeID";
    public static final String SERVICE_TREE_ID = "ServiceTreeID";

    // cacheing
    private Map _configurations = new HashMap();// keys are reposid's, values
    // are <Maps>

    private ConfigurationStore() {
    }

    /**
     * Every request goes through this connection; the constructor does not check it, so a null
     * connection fails on the first request.
     */
    public ConfigurationStore(IOMI iomi) {
        _iomi = iomi;
    }

    // CORE FUNCTIONALITY
    private Document doRequest(String xml) throws Exception {

        // DoRequest delivers the reply through the holder's value field, which is then parsed into
        // a DOM document; any connection or parse exception reaches the caller unwrapped.
        StringHolder strholder = new StringHolder();
        _iomi.DoRequest(xml, strholder);

        return XML.parse(strholder.value);
    }

    public Map read(String reposid) throws PersistenceException {

        // A cache hit makes no server call, and the cached map is passed through Objects.deepCopy
        // instead of being handed out directly.
        if (_configurations.containsKey(reposid)) {
            return (Map) Objects.deepCopy((Serializable) _configurations.get(reposid));
        }

        // setup the GetMetadata Request
        int flags = 396;
        // The request asks for SoftwareComponent objects whose ClassIdentifier equals CLASSID or
        // whose Name is MM. The templates pull in each component's properties, extensions and
        // trees, and each tree's members, subtrees, properties and extensions.
        StringBuffer xmlbuf = new StringBuffer("<GetMetadataObjects>");
        xmlbuf.append("<Reposid>");
        xmlbuf.append(reposid);
        xmlbuf.append("</Reposid>");
        xmlbuf.append("<Type>SoftwareComponent</Type>");
        xmlbuf.append("<Objects/>");
        xmlbuf.append("<Ns>SAS</Ns>");
        xmlbuf.append("<Flags>");
        xmlbuf.append(flags);
        xmlbuf.append("</Flags>");
        xmlbuf.append("<Options>");
        xmlbuf.append("<XMLSelect search=\"*[@ClassIdentifier='");
        xmlbuf.append(ConfigurationStore.CLASSID);
        xmlbuf.append("' OR @Name='MM']\"/>");
        xmlbuf.append("<Templates>");
        xmlbuf.append("<SoftwareComponent ClassIdentifier=\"\">");
        xmlbuf.append("<Properties/>");
        xmlbuf.append("<Extensions/>");
        xmlbuf.append("<SoftwareTrees><Tree/></SoftwareTrees>");
        xmlbuf.append("</SoftwareComponent>");
        xmlbuf.append("<Tree Name=\"\" TreeType=\"\">");
        xmlbuf.append("<Members/><SubTrees/><Properties/><Extensions/>");
        xmlbuf.append("</Tree>");
        xmlbuf.append("<Extension Name=\"\" Value=\"\"/>");
        xmlbuf.append("<Property  PropertyName=\"\" DefaultValue=\"\"/> ");
        xmlbuf.append("</Templates>");
        xmlbuf.append("</Options>");
        xmlbuf.append("</GetMetadataObjects>");
        String xml = xmlbuf.toString();

        Document doc = null;

        try {
            doc = doRequest(xml);
        } catch (Exception e) {
            // A failure in the connection or in the XML parse becomes a read exception, and
            // nothing is cached.
            throw new ConfigurationReadException(e);
        }

        Map configuration = new HashMap();
        // The repository id is stored so that write can later recover it from the map.
        configuration.put("reposid", reposid);

        // POPULATE DATA FROM SERVER
        configuration = readConfigurationFromXML(doc, configuration);

        // COMPLETE REQUIRED CONFIGURATION
        if (configuration.containsKey("SoftwareComponent")) {
            // repository objects exist so configuration exists, but must be
            // complete
            this.completeRequiredConfiguration(configuration, reposid);
        }

        // CACHE
        configuration = (Map) Objects.deepCopy((Serializable) configuration);
        // The result of deepCopy is both cached and returned, so the caller and the cache hold the
        // same map object. A reply with no matching component is cached as well, so repeated reads
        // stay off the server until write or installNewConfiguration replaces the entry.
        _configurations.put(reposid, configuration);

        return configuration;

    }

    /**
     * Starting from an empty map means every part is added in one AddMetadata request, with the
     * component given the placeholder id. The filled map is cached before read is called, so read
     * returns it from the cache without querying the server; if the add fails, nothing is cached.
     */
    public Map installNewConfiguration(String reposid) throws PersistenceException {
        Map configuration = new HashMap();
        this.completeRequiredConfiguration(configuration, reposid);
        _configurations.put(reposid, configuration); // set the fresh
        // configuration to be cached by
        // the reposid
        configuration = read(reposid);
        return configuration;
    }

    /**
     * Adds, in a single AddMetadata request, every required object the map does not yet record:
     * the component, the host and port properties and the three trees. The server's reply is
     * parsed back into objects, so the caller's map gains the new ids. Example: a map holding a
     * component id, rmiHostID and all three tree ids but no rmiPortID sends one Property that
     * refers to the existing component id.
     */
    private void completeRequiredConfiguration(Map objects, String reposid)
            throws ConfigurationWriteException {

        // Each branch that appends to the add request sets this flag; while it stays false no add
        // request is sent and objects is left as it was.
        boolean needToComplete = false;

        StringBuffer xmlbuf = new StringBuffer("<AddMetadata><Metadata>");

        String swcId = null;
        String classId = null;

        if (objects.containsKey("SoftwareComponent")) {
            Map swc = (Map) objects.get("SoftwareComponent");
            if (swc.containsKey("ID")) {
                swcId = (String) swc.get("ID");
            }
            if (swc.containsKey("ClassIdentifier")) {
                classId = (String) swc.get("ClassIdentifier");
            }
        }

        // "$1" is a placeholder Id for a component created in this same request. The properties
        // and trees refer to it through ObjRef so that the server links them to the new component.
        String tempSwcId = (swcId == null) ? "$1" : swcId;

        if (swcId == null) {
            // create the software component section
            needToComplete = true;
            xmlbuf.append("<SoftwareComponent Id=\"");
            xmlbuf.append(tempSwcId);
            xmlbuf.append("\" Name=\"");
            xmlbuf.append(ConfigurationStore.PRODUCT_NAME).append("\" ProductName=\"");
            xmlbuf.append(ConfigurationStore.PRODUCT_NAME);
            xmlbuf.append("\" Major=\"");
            xmlbuf.append(ConfigurationStore.MAJOR);
            xmlbuf.append("\" Minor=\"");
            xmlbuf.append(ConfigurationStore.MINOR);
            xmlbuf.append("\" SoftwareVersion=\"");
            xmlbuf.append(ConfigurationStore.SOFTWARE_VERSION);
            xmlbuf.append("\" ClassIdentifier=\"");
            xmlbuf.append(CLASSID);
            xmlbuf.append("\"");
            xmlbuf.append("/>");
        } else if (classId == null || !classId.equals("com.ralnoro.analytics.deployment.ModelManagement")) {
            StringBuffer updateBuf = new StringBuffer();
            updateBuf.append("<SoftwareComponent Id=\"").append(swcId).append("\" ");
            updateBuf.append("Name=\"").append(PRODUCT_NAME).append("\" ProductName=\"")
                    .append(PRODUCT_NAME).append("\" ");
            updateBuf.append("Major=\"").append(MAJOR).append("\" Minor=\"").append(MINOR)
                    .append("\" ");
            updateBuf.append("SoftwareVersion=\"").append(SOFTWARE_VERSION).append("\"");

            updateBuf.append(" ClassIdentifier=\"").append(CLASSID).append("\"/>");

            if (objects.containsKey(REPOSITORY_TREE_ID)) {
                String repositoryTreeID = (String) objects.get(REPOSITORY_TREE_ID);
                updateBuf.append("<Tree Id=\"").append(repositoryTreeID).append("\" ");
                updateBuf.append("Name=\"").append(REPOSITORY_FOLDER_NAME).append("\"");
                updateBuf.append(" TreeType=\"").append(REPOSITORY_TREE).append("\" />");
            }

            try {
                StringHolder holder = new StringHolder();
                int flags = 0x10000000;
                this._iomi.UpdateMetadata(updateBuf.toString(), holder, "SAS", flags, "");
            } catch (Exception e) {
                // A failed update is only printed, so the add request below still goes ahead.
                e.printStackTrace();
            }
        }

        // A newly created component always gets both properties, because an empty map holds no
        // property ids; otherwise each property is added only when its id was not found.
        if (swcId == null || !objects.containsKey("rmiHostID")) {
            needToComplete = true;
            xmlbuf.append("<Property Id=\"$2\" Name=\"");
            xmlbuf.append(ConfigurationStore.RMI_REGISTRY_HOST_NAME);
            xmlbuf.append("\" PropertyName=\"EM_RMI_REGISTRY_HOST\" ");
            xmlbuf.append(" DefaultValue=\"localhost\">");
            xmlbuf.append("<AssociatedObject>");
            xmlbuf.append("<SoftwareComponent ObjRef=\"");
            xmlbuf.append(tempSwcId);
            xmlbuf.append("\"/>");
            xmlbuf.append("</AssociatedObject>");
            xmlbuf.append("<OwningType><PropertyType Name=\"String\" SQLType=\"12\"/></OwningType>");
            xmlbuf.append("</Property>");
        }

        if (swcId == null || !objects.containsKey("rmiPortID")) {
            needToComplete = true;
            xmlbuf.append("<Property Id=\"$3\" Name=\"");
            xmlbuf.append(ConfigurationStore.RMI_REGISTRY_PORT_NAME);
            xmlbuf.append("\"  PropertyName=\"EM_RMI_REGISTRY_PORT\"  DefaultValue=\"5099\">");
            xmlbuf.append("<AssociatedObject>");
            xmlbuf.append("<SoftwareComponent ObjRef=\"");
            xmlbuf.append(tempSwcId);
            xmlbuf.append("\"/>");
            xmlbuf.append("</AssociatedObject>");
            xmlbuf.append("<OwningType><PropertyType Name=\"String\" SQLType=\"12\"/></OwningType>");
            xmlbuf.append("</Property>");
        }

        // Trees are checked only by their id keys, so a missing tree is added even when the
        // component already exists, linked either to the real id or to the placeholder.
        if (!objects.containsKey(REPOSITORY_TREE_ID)) {
            needToComplete = true;
            xmlbuf.append("<Tree Name=\"");
            xmlbuf.append(REPOSITORY_FOLDER_NAME);
            xmlbuf.append("\" TreeType=\"").append(REPOSITORY_TREE).append("\">");
            xmlbuf.append("<SoftwareComponents>");
            xmlbuf.append("<SoftwareComponent Objref=\"");
            xmlbuf.append(tempSwcId);
            xmlbuf.append("\"/>");
            xmlbuf.append("</SoftwareComponents>");
            xmlbuf.append("</Tree>");
        }

        if (!objects.containsKey(MODEL_TREE_ID)) {
            needToComplete = true;
            xmlbuf.append("<Tree Name=\"");
            xmlbuf.append(MODELS_FOLDER_NAME);
            xmlbuf.append("\" TreeType=\"").append(MM_MODEL_TREE).append("\">");
            xmlbuf.append("<SoftwareComponents>");
            xmlbuf.append("<SoftwareComponent Objref=\"");
            xmlbuf.append(tempSwcId);
            xmlbuf.append("\"/>");
            xmlbuf.append("</SoftwareComponents>");
            xmlbuf.append("</Tree>");
        }

        if (!objects.containsKey(SERVICE_TREE_ID)) {
            needToComplete = true;
            xmlbuf.append("<Tree Name=\"");
            xmlbuf.append(SERVICE_FOLDER_NAME);
            xmlbuf.append("\" TreeType=\"").append(MM_SERVICE_TREE).append("\">");
            xmlbuf.append("<SoftwareComponents>");
            xmlbuf.append("<SoftwareComponent Objref=\"");
            xmlbuf.append(tempSwcId);
            xmlbuf.append("\"/>");
            xmlbuf.append("</SoftwareComponents>");
            xmlbuf.append("</Tree>");
        }

        if (needToComplete) {
            xmlbuf.append("</Metadata>");
            // The Reposid element follows the Metadata block, so all appended objects are created
            // in the repository being configured.
            xmlbuf.append("<Reposid>").append(reposid).append("</Reposid>");
            xmlbuf.append("<Ns>SAS</Ns>");
            int flags = 0x10000000;
            xmlbuf.append("<Flags>").append(flags).append("</Flags>");
            xmlbuf.append("<Options/>");
            xmlbuf.append("</AddMetadata>");
            String xml = xmlbuf.toString();

            // write to the server
            Document doc = null;
            try {
                doc = doRequest(xml);
                // reposid is put back before parsing so that a map built from scratch also carries
                // it.
                objects.put("reposid", reposid);
                // The add reply is parsed into the same map, so the ids the server assigned to the
                // new component, properties and trees end up in objects.
                objects = readConfigurationFromXML(doc, objects);
            } catch (Exception e) {
                // Any failure, including one while parsing the reply, is reported as a write
                // exception.
                throw new ConfigurationWriteException(e);
            }
        }
    }

    /**
     * Fills configuration from a metadata reply and returns the same map it was given. Only the
     * first SoftwareComponent element in document order is read, and only when it has an Id. A
     * property is used only when it has an Id, a non-blank PropertyName and a DefaultValue. The
     * two registry names are matched after trimming, and a later match overrides an earlier one.
     */
    private Map readConfigurationFromXML(Document doc, Map configuration) {

        NodeList softwareComponents = doc.getElementsByTagName("SoftwareComponent");

        if (softwareComponents != null && softwareComponents.getLength() > 0) {
            Element softwareComponentElement = (Element) softwareComponents.item(0);

            NamedNodeMap attrs = softwareComponentElement.getAttributes();
            String swcID = XML.getAttribute(attrs, "Id");

            if (swcID != null) {
                // a software component for this product exists (so configured)

                Map swcMap = new HashMap();
                configuration.put("SoftwareComponent", swcMap);

                // save information about the software component in the
                // configuration
                swcMap.put("ID", swcID);

                swcMap.put("SoftwareVersion", XML.getAttribute(attrs, "SoftwareVersion"));

                String classid = XML.getAttribute(attrs, "ClassIdentifier");
                if (classid != null) {
                    swcMap.put("ClassIdentifier", classid);
                }
            }
        }

        // These defaults are stored when no matching property is found and the map holds no value
        // from an earlier parse, so "rmiHost" and "rmiPort" are always present afterwards.
        String rmiHost = configuration.containsKey("rmiHost") ? (String) configuration.get("rmiHost") : "localhost";
        String rmiPort = configuration.containsKey("rmiPort") ? (String) configuration.get("rmiPort") : "5099";
        NodeList properties = doc.getElementsByTagName("Property");
        if (properties != null) {
            for (int i = 0; i < properties.getLength(); i++) {
                Node propNode = properties.item(i);

                NamedNodeMap propAttrs = propNode.getAttributes();
                String propID = XML.getAttribute(propAttrs, "Id");
                if (propID != null) {
                    String propName = XML.getAttribute(propAttrs, "PropertyName");
                    String propValue = XML.getAttribute(propAttrs, "DefaultValue");
                    if (propName != null && !propName.trim().equals("") && propValue != null) {
                        if (propName.trim().equals("EM_RMI_REGISTRY_HOST")) {
                            configuration.put("rmiHostID", propID);
                            rmiHost = propValue;
                        } else if (propName.trim().equals("EM_RMI_REGISTRY_PORT")) {
                            configuration.put("rmiPortID", propID);
                            rmiPort = propValue;
                        }
                    }
                }
            }
        }

        configuration.put("rmiHost", rmiHost);
        configuration.put("rmiPort", rmiPort);

        // Every Tree element in the reply is scanned, nested ones included. When two trees share a
        // type the last one wins, and a tree with no Id attribute still stores its key with a null
        // value.
        NodeList trees = doc.getElementsByTagName("Tree");
        ArrayList groups = new ArrayList();
        for (int i = 0; i < trees.getLength(); i++) {
            Element tree = (Element) trees.item(i);

            NamedNodeMap attrs = tree.getAttributes();
            String treeType = XML.getAttribute(attrs, "TreeType");

            if (treeType != null) {

                String treeid = XML.getAttribute(attrs, "Id");

                if (treeType.equals(REPOSITORY_TREE)) {
                    configuration.put(REPOSITORY_TREE_ID, treeid);
                } else if (treeType.equals(MM_MODEL_TREE)) {
                    configuration.put(MODEL_TREE_ID, treeid);
                } else if (treeType.equals(MM_SERVICE_TREE)) {
                    configuration.put(SERVICE_TREE_ID, treeid);
                }
            }
        }

        // groups is set to an empty list only when the key is absent; this method never adds to
        // it.
        if (!configuration.containsKey("groups")) {
            configuration.put("groups", groups);
        }

        return configuration;
    }

    /**
     * configuration must carry reposid. Only its rmiHost and rmiPort entries are sent, each to the
     * property id recorded in the current configuration.
     */
    public void write(Map configuration) throws PersistenceException {

        // dissect information from the configuration
        String reposid = (String) configuration.get("reposid");

        if (reposid == null) {
            throw new IllegalArgumentException("reposid is required");
        }

        // read the current configuration to compare against
        Map originalConfiguration = this.read(reposid);
        // This map may come from the cache; a missing component entry means no matching component
        // was found, which triggers a full install.
        Map swcMap = (Map) originalConfiguration.get("SoftwareComponent");

        if (swcMap == null) {
            try {
                originalConfiguration = installNewConfiguration(reposid);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure during the install is reported as a read exception.
                throw new ConfigurationReadException(e);
            }
        }

        // The component map is fetched again because the install replaced the whole map.
        swcMap = (Map) originalConfiguration.get("SoftwareComponent");

        // Reaching this point means even the reply to the fresh install held no component with an
        // Id.
        if (swcMap == null) {
            throw new ConfigurationReadException(RB.getStringResource(
                    "configurator.exceptions.couldnotreadfreshinstall.txt"));
        }

        String swcID = (String) swcMap.get("ID");
        String modelsTreeID = (String) originalConfiguration.get(MODEL_TREE_ID);
        // Takes the second dot-separated part of the repository id, so "A0000001.B2" gives "B2"; a
        // repository id without a dot makes this line throw.
        String newIdPrefix = reposid.split("\\.")[1];

        // prepare the update requests
        int flags = 0x10000000;
        StringBuffer updateBuf = new StringBuffer();
        StringBuffer addBuf = new StringBuffer();

        // set the software component swcID
        swcID = (String) swcMap.get("ID");

        // update the host Property object if the configuration has a value
        if (configuration.containsKey("rmiHost")) {
            String rmiHost = (String) configuration.get("rmiHost");
            // The property ids come from the server's current configuration, not from the map that
            // was passed in.
            updateBuf.append("<Property Id=\"").append((String) originalConfiguration.get("rmiHostID"))
                    .append("\" DefaultValue=\"").append(XML.normalize(rmiHost)).append("\" />");
        }
        // update the port Property object if the configuration has a value
        if (configuration.containsKey("rmiPort")) {
            String rmiPort = (String) configuration.get("rmiPort");
            updateBuf.append("<Property Id=\"").append((String) originalConfiguration.get("rmiPortID"))
                    .append("\" DefaultValue=\"").append(XML.normalize(rmiPort)).append("\" />");
        }

        // deal with Trees (Tree objects)
        ArrayList groupsToDelete = new ArrayList();

        // do the update
        try {
            StringHolder holder = new StringHolder();
            // The update request is sent even when neither value is present.
            this._iomi.UpdateMetadata(updateBuf.toString(), holder, "SAS", flags, "");
        } catch (Exception e) {
            e.printStackTrace();
            throw new ConfigurationWriteException(e);
        }

        // clear the configuration cache so it will be re-read later
        if (_configurations.containsKey(reposid)) {
            // Only a successful update clears the cache entry; after a failure the old map stays
            // cached.
            _configurations.remove(reposid);
        }

        // The add and delete steps run only when addBuf has content, and deletion happens only
        // after the add succeeds.
        if (addBuf.length() > 0) {
            StringBuffer addRequest = new StringBuffer("<AddMetadata><Metadata>");
            addRequest.append(addBuf.toString());
            addRequest.append("</Metadata>");
            addRequest.append("<Reposid>");
            addRequest.append(reposid);
            addRequest.append("</Reposid>");
            addRequest.append("<Ns>SAS</Ns>");
            addRequest.append("<Flags>");
            addRequest.append(flags);
            addRequest.append("</Flags>");
            addRequest.append("<Options/>");
            addRequest.append("</AddMetadata>");

            try {
                this.doRequest(addRequest.toString());
            } catch (Exception e) {
                throw new ConfigurationWriteException(e);
            }

            if (groupsToDelete.size() > 0) {
                // The delete request names each tree by the "ID" entry of its map and carries no
                // Reposid element.
                StringBuffer delBuf = new StringBuffer("<DeleteMetadata><Metadata>");
                for (int k = 0; k < groupsToDelete.size(); k++) {
                    Map groupToDelete = (Map) groupsToDelete.get(k);
                    String id = (String) groupToDelete.get("ID");
                    delBuf.append("<Tree Id=\"").append(id).append("\"/>");
                }

                delBuf.append("</Metadata>");
                delBuf.append("<Ns>SAS</Ns>");
                delBuf.append("<Flags>").append(flags).append("</Flags>");
                delBuf.append("<Options/>");
                delBuf.append("</DeleteMetadata>");

                try {
                    this.doRequest(delBuf.toString());
                } catch (Exception e) {
                    throw new ConfigurationWriteException(e);
                }
            }
        }
    }

    /**
     * Exposes the same connection that this store sends all of its requests through.
     */
    public IOMI getIOMI() {
        return this._iomi;
    }
}
