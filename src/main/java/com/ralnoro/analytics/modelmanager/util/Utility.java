package com.ralnoro.analytics.modelmanager.util;

import java.io.IOException;
import java.io.InputStream;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Helpers shared by the model manager's server classes.
 */
public class Utility {

    /**
     * The variable names of a TABLE/VARIABLE/NAME document such as Score.xml, in document order,
     * joined by separator: the parameters of the scoring function.
     */
    public static String parseXml(InputStream in, String separator) throws JDOMException, IOException {
        StringBuilder buf = new StringBuilder();
        for (Element variable : new SAXBuilder().build(in).getRootElement().getChildren("VARIABLE")) {
            if (buf.length() > 0) {
                buf.append(separator);
            }
            buf.append(variable.getChildTextTrim("NAME"));
        }
        return buf.toString();
    }
}
