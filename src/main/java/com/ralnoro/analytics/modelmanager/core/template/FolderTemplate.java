package com.ralnoro.analytics.modelmanager.core.template;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A folder template: the tree of folders made under a new object of its type. The root element
 * FolderTemplate and each nested Folder element have a name and a type.
 */
public class FolderTemplate extends Template {
    private static final long serialVersionUID = 1L;

    private final String type;
    private final List<FolderTemplate> folders = new ArrayList<FolderTemplate>();

    public FolderTemplate(Element root) throws TemplateFactoryException {
        super(root);
        type = root.getAttribute("type");
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && "Folder".equals(((Element) child).getTagName())) {
                folders.add(new FolderTemplate((Element) child));
            }
        }
    }

    public String getType() {
        return type;
    }

    public List<FolderTemplate> getFolders() {
        return folders;
    }
}
