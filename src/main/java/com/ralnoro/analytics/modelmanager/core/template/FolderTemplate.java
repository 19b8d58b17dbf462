package com.ralnoro.analytics.modelmanager.core.template;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A folder template: the FolderTemplate file of a kind of folder, known by its name and display name,
 * with the subfolders (Folder elements: name and type) that such a folder is made with.
 */
public class FolderTemplate extends Template {
    private static final long serialVersionUID = 1L;

    private final Map<String, String> folders = new LinkedHashMap<String, String>();

    public FolderTemplate(Element root) throws TemplateFactoryException {
        super(root);
        NodeList nodes = root.getElementsByTagName("Folder");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element folder = (Element) nodes.item(i);
            folders.put(folder.getAttribute("name"), folder.getAttribute("type"));
        }
    }

    /** The subfolders by name; a type names the folder kind in the singular (Model for Models). */
    public Map<String, String> getFolders() {
        return folders;
    }
}
