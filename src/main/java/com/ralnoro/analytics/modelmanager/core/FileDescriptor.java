package com.ralnoro.analytics.modelmanager.core;

import com.ralnoro.analytics.modelmanager.util.XML;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One file of a model as its model template describes it: the file name, the fileref that code
 * uses for it, its type, and whether it is a report file.
 */
public class FileDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String fileref;
    private final String type;
    private final boolean report;

    /** Reads the attributes name, fileref, type and report (Y or N) of a File element. */
    public FileDescriptor(Node fileNode) {
        NamedNodeMap attrs = fileNode.getAttributes();
        this.name = XML.getAttribute(attrs, "name");
        this.fileref = XML.getAttribute(attrs, "fileref");
        this.type = XML.getAttribute(attrs, "type");
        this.report = "Y".equalsIgnoreCase(XML.getAttribute(attrs, "report"));
    }

    public String getName() {
        return name;
    }

    public String getFileref() {
        return fileref;
    }

    public String getType() {
        return type;
    }

    public boolean isReport() {
        return report;
    }
}
