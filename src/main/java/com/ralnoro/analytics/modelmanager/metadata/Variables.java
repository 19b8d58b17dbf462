package com.ralnoro.analytics.modelmanager.metadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

/**
 * Variable files (inputvar.xml, outputvar.xml, targetvar.xml): a TABLE of VARIABLE elements with
 * NAME, TYPE, LENGTH, LABEL, LEVEL and ROLE children, as PMMLParse writes them.
 */
public final class Variables {
    private Variables() {
    }

    /** The variables of the file's text; none for null text. */
    public static Variable[] parse(String xml) {
        List<Variable> vars = new ArrayList<Variable>();
        if (xml != null && !xml.isBlank()) {
            try {
                for (Element v : new SAXBuilder().build(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                        .getRootElement().getChildren("VARIABLE")) {
                    vars.add(new Variable(v.getChildTextTrim("NAME"), v.getChildTextTrim("TYPE"),
                        v.getChildTextTrim("LEVEL"), v.getChildTextTrim("LABEL")));
                }
            } catch (JDOMException | IOException e) {
                throw new IllegalArgumentException("Not a variable table: " + e.getMessage(), e);
            }
        }
        return vars.toArray(new Variable[0]);
    }

    /** The file text for variables given as maps of element name (NAME, TYPE, ...) to value. */
    public static String toXml(List<Map<String, String>> variables) {
        Element table = new Element("TABLE");
        if (variables != null) {
            for (Map<String, String> v : variables) {
                Element var = new Element("VARIABLE");
                for (Map.Entry<String, String> e : v.entrySet()) {
                    var.addContent(new Element(e.getKey().toUpperCase()).setText(e.getValue()));
                }
                table.addContent(var);
            }
        }
        return new XMLOutputter().outputString(new Document(table));
    }
}
