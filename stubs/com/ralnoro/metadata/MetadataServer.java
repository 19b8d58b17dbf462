/* Stand-in for the metadata server: one in-memory store of typed objects, read and written both
   through the object API of the information service and through the XML requests of IOMI. */
package com.ralnoro.metadata;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.svcs.config.client.SettingsFile;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The repositories come from the settings (metadata.repositories, Name:Description pairs; the first
 * is the foundation repository), which also seed its persons, groups and roles. Repository ids look
 * like A0000001.A5000001, object ids like A5000001.A0000007.
 */
public final class MetadataServer {
    private static MetadataServer instance;

    private final Properties settings;
    private final Map<String, String[]> repositories = new LinkedHashMap<>();
    private final Map<String, StoredObject> objects = new LinkedHashMap<>();
    private int counter;

    private MetadataServer(Properties settings) {
        this.settings = settings;
        for (String[] repo : pairs("metadata.repositories")) {
            String id = String.format("A0000001.A5%06d", repositories.size() + 1);
            repositories.put(id, new String[] {id, repo[0], repo[1]});
        }
        String foundation = getFoundationId();
        seed(foundation, "Person", "metadata.persons", null);
        seed(foundation, "IdentityGroup", "metadata.groups", null);
        seed(foundation, "IdentityGroup", "metadata.roles", "ROLE");
    }

    public static synchronized MetadataServer getInstance() {
        if (instance == null) {
            instance = new MetadataServer(SettingsFile.load());
        }
        return instance;
    }

    private List<String[]> pairs(String key) {
        List<String[]> result = new ArrayList<>();
        for (String entry : settings.getProperty(key, "").split(";")) {
            if (!entry.isBlank()) {
                String[] nv = entry.split(":", 2);
                result.add(new String[] {nv[0].trim(), nv.length > 1 ? nv[1].trim() : nv[0].trim()});
            }
        }
        return result;
    }

    private void seed(String reposId, String type, String key, String groupType) {
        for (String[] identity : pairs(key)) {
            StoredObject o = create(reposId, type);
            o.set("Name", identity[0]);
            o.set("DisplayName", identity[1]);
            if (groupType != null) {
                o.set("GroupType", groupType);
            }
        }
    }

    public Properties getSettings() {
        return settings;
    }

    /** Each repository as {id, name, description}. */
    public synchronized List<String[]> getRepositoryList() {
        return new ArrayList<>(repositories.values());
    }

    /** The id of the repository of that name, null if there is none. */
    public synchronized String getRepositoryId(String name) {
        for (String[] repo : repositories.values()) {
            if (repo[1].equals(name)) {
                return repo[0];
            }
        }
        return null;
    }

    /** A connection that hands its requests to this store. */
    public com.ralnoro.meta.SASOMI.IOMI connect() {
        return new OMRConnection(this);
    }

    public String getFoundationId() {
        return repositories.keySet().iterator().next();
    }

    public synchronized StoredObject create(String reposId, String type) {
        if (!repositories.containsKey(reposId)) {
            throw new IllegalArgumentException("No repository " + reposId);
        }
        String id = reposId.substring(reposId.indexOf('.') + 1) + String.format(".A%07d", ++counter);
        StoredObject o = new StoredObject(id, type, reposId);
        objects.put(id, o);
        return o;
    }

    public synchronized StoredObject get(String id) {
        return objects.get(id);
    }

    /** The objects of the repository (any repository where reposId is null) of the type (any where null). */
    public synchronized List<StoredObject> find(String reposId, String type) {
        List<StoredObject> result = new ArrayList<>();
        for (StoredObject o : objects.values()) {
            if ((reposId == null || reposId.equals(o.getReposId())) && (type == null || type.equals(o.getType()))) {
                result.add(o);
            }
        }
        return result;
    }

    public synchronized void delete(StoredObject o) {
        o.unlinkAll();
        objects.remove(o.getId());
    }

    // ---- XML requests ----

    public synchronized String getRepositories() {
        StringBuilder xml = new StringBuilder("<Repositories>");
        for (String[] repo : repositories.values()) {
            xml.append("<Repository Id=\"").append(repo[0]).append("\" Name=\"").append(MetadataUtil.cleanStringForXML(repo[1]))
               .append("\" Desc=\"").append(MetadataUtil.cleanStringForXML(repo[2])).append("\" DefaultNS=\"SAS\"/>");
        }
        return xml.append("</Repositories>").toString();
    }

    /** Answers a GetRepositories, GetMetadataObjects, GetMetadata, AddMetadata, UpdateMetadata or DeleteMetadata request. */
    public synchronized String doRequest(String xml) throws GenericError {
        Document doc = parse(xml);
        Element root = doc.getDocumentElement();
        switch (root.getTagName()) {
            case "GetRepositories":
                return getRepositories();
            case "GetMetadataObjects":
                getMetadataObjects(root);
                break;
            case "GetMetadata":
                getMetadata(root);
                break;
            case "AddMetadata":
                addMetadata(child(root, "Metadata"), text(root, "Reposid"));
                break;
            case "UpdateMetadata":
                updateMetadata(child(root, "Metadata"));
                break;
            case "DeleteMetadata":
                for (Element e : children(child(root, "Metadata"))) {
                    delete(existing(e.getAttribute("Id")));
                }
                break;
            default:
                throw new GenericError("Unknown request " + root.getTagName());
        }
        return serialize(root);
    }

    /** Updates the objects named by the Id of each element; gives back the elements. */
    public synchronized String updateMetadata(String metadata) throws GenericError {
        Element root = parse("<Metadata>" + metadata + "</Metadata>").getDocumentElement();
        updateMetadata(root);
        return serialize(root);
    }

    private void getMetadataObjects(Element request) throws GenericError {
        String reposId = text(request, "Reposid");
        if (!repositories.containsKey(reposId)) {
            throw new GenericError("No repository " + reposId);
        }
        Element options = child(request, "Options");
        Element select = options == null ? null : child(options, "XMLSelect");
        Predicate<StoredObject> test;
        try {
            test = select == null ? o -> true : XmlSelect.parse(select.getAttribute("search"));
        } catch (IllegalArgumentException e) {
            throw new GenericError(e.getMessage());
        }
        Element out = child(request, "Objects");
        if (out == null) {
            out = (Element) request.appendChild(request.getOwnerDocument().createElement("Objects"));
        }
        Map<String, Element> templates = templates(options);
        for (StoredObject o : find(reposId, text(request, "Type"))) {
            if (test.test(o)) {
                out.appendChild(toElement(request.getOwnerDocument(), o, templates, new HashSet<>()));
            }
        }
    }

    private void getMetadata(Element request) throws GenericError {
        Map<String, Element> templates = templates(child(request, "Options"));
        Element metadata = child(request, "Metadata");
        for (Element e : children(metadata)) {
            StoredObject o = existing(e.getAttribute("Id"));
            metadata.replaceChild(toElement(request.getOwnerDocument(), o, templates, new HashSet<>()), e);
        }
    }

    private static Map<String, Element> templates(Element options) {
        Map<String, Element> templates = new HashMap<>();
        Element list = options == null ? null : child(options, "Templates");
        if (list != null) {
            for (Element t : children(list)) {
                templates.put(t.getTagName(), t);
            }
        }
        return templates;
    }

    /** The object with all its attributes, those its template names (empty where unset), and the associations its template names. */
    private Element toElement(Document doc, StoredObject o, Map<String, Element> templates, Set<StoredObject> path) {
        Element e = doc.createElement(o.getType());
        Element template = templates.get(o.getType());
        if (template != null) {
            NamedNodeMap attrs = template.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                e.setAttribute(attrs.item(i).getNodeName(), "");
            }
        }
        o.getAttributes().forEach(e::setAttribute);
        e.setAttribute("Id", o.getId());
        if (template != null && path.add(o)) {
            for (Element association : children(template)) {
                Element list = (Element) e.appendChild(doc.createElement(association.getTagName()));
                for (StoredObject other : o.getAssociated(association.getTagName())) {
                    list.appendChild(toElement(doc, other, templates, path));
                }
            }
            path.remove(o);
        }
        return e;
    }

    private void addMetadata(Element metadata, String reposId) throws GenericError {
        if (!repositories.containsKey(reposId)) {
            throw new GenericError("No repository " + reposId);
        }
        Map<String, String> symbols = new HashMap<>();
        List<Object[]> references = new ArrayList<>();
        for (Element e : children(metadata)) {
            fill(create(reposId, e.getTagName()), e, symbols, references);
        }
        link(symbols, references);
    }

    private void updateMetadata(Element metadata) throws GenericError {
        Map<String, String> symbols = new HashMap<>();
        List<Object[]> references = new ArrayList<>();
        for (Element e : children(metadata)) {
            StoredObject o = existing(e.getAttribute("Id"));
            for (Element association : children(e)) {
                o.clear(association.getTagName());
            }
            fill(o, e, symbols, references);
        }
        link(symbols, references);
    }

    /**
     * Sets the element's attributes on the object and its nested associations: an element with an
     * ObjRef names an object (or a symbolic $ id of this request), any other element is a new object.
     * A symbolic Id is replaced in the element by the new object's id.
     */
    private void fill(StoredObject o, Element e, Map<String, String> symbols, List<Object[]> references) {
        String given = e.getAttribute("Id");
        if (given.startsWith("$")) {
            symbols.put(given, o.getId());
        }
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            if (!"Id".equals(attrs.item(i).getNodeName())) {
                o.set(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
            }
        }
        e.setAttribute("Id", o.getId());
        for (Element association : children(e)) {
            for (Element target : children(association)) {
                if (objRef(target) != null) {
                    references.add(new Object[] {o, association.getTagName(), target});
                } else {
                    StoredObject created = create(o.getReposId(), target.getTagName());
                    fill(created, target, symbols, references);
                    o.associate(association.getTagName(), created);
                }
            }
        }
    }

    private void link(Map<String, String> symbols, List<Object[]> references) throws GenericError {
        for (Object[] ref : references) {
            Attr attr = objRef((Element) ref[2]);
            StoredObject target = existing(symbols.getOrDefault(attr.getValue(), attr.getValue()));
            attr.setValue(target.getId());
            ((StoredObject) ref[0]).associate((String) ref[1], target);
        }
    }

    private static Attr objRef(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            if (attrs.item(i).getNodeName().equalsIgnoreCase("ObjRef")) {
                return (Attr) attrs.item(i);
            }
        }
        return null;
    }

    private StoredObject existing(String id) throws GenericError {
        StoredObject o = objects.get(id);
        if (o == null) {
            throw new GenericError("No object with id " + id);
        }
        return o;
    }

    // ---- XML helpers ----

    private static Document parse(String xml) throws GenericError {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new GenericError("Bad request: " + e.getMessage());
        }
    }

    private static String serialize(Element e) throws GenericError {
        try {
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(e), new StreamResult(out));
            return out.toString();
        } catch (Exception ex) {
            throw new GenericError(ex.getMessage());
        }
    }

    private static List<Element> children(Element e) {
        List<Element> result = new ArrayList<>();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static Element child(Element e, String name) {
        for (Element c : children(e)) {
            if (c.getTagName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    private static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? null : c.getTextContent().trim();
    }
}
