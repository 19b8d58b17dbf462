package com.ralnoro.analytics.modelmanager.core.template;

import com.ralnoro.analytics.modelmanager.template.RB;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * What every template has: the name from the root element's name attribute, the display name
 * (the displayName attribute, else the name), and whether it came from the extension folder.
 */
public abstract class Template implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private String displayName;
    private boolean extension;

    Template(Element root) throws TemplateFactoryException {
        name = root.getAttribute("name");
        if (name.isEmpty()) {
            throw new TemplateFactoryException(root.getTagName() + " has no name");
        }
        String display = root.getAttribute("displayName");
        displayName = display.isEmpty() ? name : display;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isExtension() {
        return extension;
    }

    void setExtension(boolean extension) {
        this.extension = extension;
    }

    /** Takes the display name from the template resources (key name.displayName) where one is given. */
    void applyResources() {
        String display = RB.getStringResource(name, ".displayName");
        if (display != null) {
            displayName = display;
        }
    }
}
