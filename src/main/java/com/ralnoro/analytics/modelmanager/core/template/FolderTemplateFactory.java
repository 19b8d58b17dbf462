package com.ralnoro.analytics.modelmanager.core.template;

import java.io.File;

import org.w3c.dom.Element;

/** Reads the FolderTemplate files of the folder template folder and of the extension folder. */
public class FolderTemplateFactory extends TemplateFactory<FolderTemplate> {
    public FolderTemplateFactory(File templateDirectory, File extDirectory) {
        super(templateDirectory, extDirectory, "FolderTemplate");
    }

    @Override
    FolderTemplate create(Element element) throws TemplateFactoryException {
        return new FolderTemplate(element);
    }
}
