package com.ralnoro.analytics.modelmanager.core.template;

import com.ralnoro.analytics.modelmanager.ScoreCodeType;
import com.ralnoro.analytics.modelmanager.core.FileDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A model template: the model function, whether it is the default template, its score code
 * settings (ScoreCode elements) and the files of a model made from it (File elements).
 */
public class ModelTemplate extends Template {
    private static final long serialVersionUID = 1L;

    private final String function;
    private final boolean defaultTemplate;
    private final List<ScoreCodeType> scoreCodeTypes = new ArrayList<ScoreCodeType>();
    private final List<FileDescriptor> files = new ArrayList<FileDescriptor>();

    public ModelTemplate(Element root) throws TemplateFactoryException {
        super(root);
        function = root.getAttribute("function");
        defaultTemplate = "Y".equalsIgnoreCase(root.getAttribute("default"));
        NodeList scoreNodes = root.getElementsByTagName("ScoreCode");
        for (int i = 0; i < scoreNodes.getLength(); i++) {
            scoreCodeTypes.add(new ScoreCodeType(scoreNodes.item(i)));
        }
        NodeList fileNodes = root.getElementsByTagName("File");
        for (int i = 0; i < fileNodes.getLength(); i++) {
            files.add(new FileDescriptor(fileNodes.item(i)));
        }
    }

    String getFunction() {
        return function;
    }

    boolean isDefaultTemplate() {
        return defaultTemplate;
    }

    /** The default score code settings, else the first; null when there are none. */
    private ScoreCodeType scoreCodeType() {
        ScoreCodeType chosen = scoreCodeTypes.isEmpty() ? null : scoreCodeTypes.get(0);
        for (ScoreCodeType type : scoreCodeTypes) {
            if (type.isDefaultType()) {
                chosen = type;
                break;
            }
        }
        return chosen;
    }

    /** The libref of the default score code settings, else of the first; "" when there are none. */
    public String getLibRef() {
        ScoreCodeType chosen = scoreCodeType();
        return chosen == null || chosen.getLibRef() == null ? "" : chosen.getLibRef();
    }

    /** Whether those settings say the score code is generated from the model's PMML. */
    public boolean isCodeGen() {
        ScoreCodeType chosen = scoreCodeType();
        return chosen != null && chosen.isCodeGen();
    }

    /** Fileref to file name, for each file that has a fileref. */
    public Map<String, String> getFileRefs() {
        Map<String, String> refs = new LinkedHashMap<String, String>();
        for (FileDescriptor file : files) {
            if (file.getFileref() != null) {
                refs.put(file.getFileref(), file.getName());
            }
        }
        return refs;
    }

    public List<FileDescriptor> getAllFileList() {
        return files;
    }
}
