package com.ralnoro.analytics.modelmanager.eminer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A MiningResult object read from a metadata reply: the attributes of its element, the folder of
 * its files and the repository it came from.
 */
public class MiningResults implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, String> attributes = new HashMap<String, String>();
    private final String repository;
    private final String resultsRoot;
    private MRMiningResultsProvider provider;

    public MiningResults(Node node, String repository) {
        this.repository = repository;
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        NodeList archives = ((Element) node).getElementsByTagName("ArchiveFile");
        String file = archives.getLength() > 0 ? ((Element) archives.item(0)).getAttribute("FileName") : "";
        resultsRoot = file.substring(0, file.lastIndexOf('/') + 1);
    }

    public String getId() {
        return attributes.get("Id");
    }

    public String getName() {
        return attributes.get("Name");
    }

    public String getRepository() {
        return repository;
    }

    /** The folder of its archive file (MiningReports), "" when it has none. */
    public String getResultsRoot() {
        return resultsRoot;
    }

    public MRMiningResultsProvider getProvider() {
        return provider;
    }

    public void setProvider(MRMiningResultsProvider provider) {
        this.provider = provider;
    }
}
