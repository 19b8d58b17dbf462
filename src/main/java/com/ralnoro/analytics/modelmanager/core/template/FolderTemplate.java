package com.ralnoro.analytics.modelmanager.core.template;

import org.w3c.dom.Element;

/**
 * A folder template: the FolderTemplate file of a kind of folder, known by its name and display name.
 */
public class FolderTemplate extends Template {
    private static final long serialVersionUID = 1L;

    public FolderTemplate(Element root) throws TemplateFactoryException {
        super(root);
    }
}
