package com.ralnoro.analytics.modelmanager.core.template;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A report template: its report type (a ReportType name), the properties a report made from it
 * sets as macro variables (Property elements), and the code files it runs (the file attributes of
 * SourceCode's PreCode and Code; an empty name means none).
 */
public class ReportTemplate extends Template {
    private static final long serialVersionUID = 1L;

    /** How a property's value is written into the report code. */
    public enum ReportPropertyType {
        STRING, BOOLEAN, TABLE
    }

    /** One property of a report: the macro variable's name and the kind of its value. */
    public static class ReportProperty implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public ReportPropertyType type;
    }

    private final String type;
    private final ReportProperty[] properties;
    private final String preCode;
    private final String code;

    public ReportTemplate(Element root) throws TemplateFactoryException {
        super(root);
        type = root.getAttribute("type");
        NodeList propertyNodes = root.getElementsByTagName("Property");
        properties = new ReportProperty[propertyNodes.getLength()];
        for (int i = 0; i < properties.length; i++) {
            Element element = (Element) propertyNodes.item(i);
            properties[i] = new ReportProperty();
            properties[i].name = element.getAttribute("name");
            try {
                properties[i].type = ReportPropertyType.valueOf(element.getAttribute("type"));
            } catch (IllegalArgumentException e) {
                throw new TemplateFactoryException(getName() + ": unknown property type "
                    + element.getAttribute("type"), e);
            }
        }
        preCode = fileOf(root, "PreCode");
        code = fileOf(root, "Code");
    }

    private static String fileOf(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : ((Element) nodes.item(0)).getAttribute("file");
    }

    public String getType() {
        return type;
    }

    public ReportProperty[] getProperties() {
        return properties;
    }

    /** The code file run before the report code, or "". */
    public String getPreCode() {
        return preCode;
    }

    /** The report's code file, or "". */
    public String getCode() {
        return code;
    }
}
