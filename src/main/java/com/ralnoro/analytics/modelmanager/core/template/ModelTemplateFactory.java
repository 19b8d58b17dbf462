package com.ralnoro.analytics.modelmanager.core.template;

import java.io.File;

import org.w3c.dom.Element;

/** Reads the ModelTemplate files of the model template folder and of the extension folder. */
public class ModelTemplateFactory extends TemplateFactory<ModelTemplate> {
    public ModelTemplateFactory(File templateDirectory, File extDirectory) {
        super(templateDirectory, extDirectory, "ModelTemplate");
    }

    @Override
    ModelTemplate create(Element element) throws TemplateFactoryException {
        return new ModelTemplate(element);
    }
}
