package com.ralnoro.analytics.modelmanager.core.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The loaded model templates, found by name; one instance serves the server. */
public class ModelTemplateManager implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final ModelTemplateManager instance = new ModelTemplateManager();

    private List<ModelTemplate> templates = new ArrayList<ModelTemplate>();

    public static ModelTemplateManager getInstance() {
        return instance;
    }

    /** Takes the templates that the factory read. */
    public synchronized void initialModelTemplateManager(List<ModelTemplate> templates, ModelTemplateFactory factory) {
        this.templates = new ArrayList<ModelTemplate>(templates);
    }

    public List<ModelTemplate> getModelTemplates() {
        return templates;
    }

    /** The template of that name, or null. */
    public ModelTemplate getModelTemplate(String name) {
        for (ModelTemplate template : templates) {
            if (template.getName().equals(name)) {
                return template;
            }
        }
        return null;
    }

    /** The template marked default, else the first one; null when none is loaded. */
    public ModelTemplate getDefaultTemplate() {
        for (ModelTemplate template : templates) {
            if (template.isDefaultTemplate()) {
                return template;
            }
        }
        return templates.isEmpty() ? null : templates.get(0);
    }

    /** The model functions of the templates, each once, in template order. */
    public List<String> getFunctions() {
        List<String> functions = new ArrayList<String>();
        for (ModelTemplate template : templates) {
            String function = template.getFunction();
            if (!function.isEmpty() && !functions.contains(function)) {
                functions.add(function);
            }
        }
        return functions;
    }
}
