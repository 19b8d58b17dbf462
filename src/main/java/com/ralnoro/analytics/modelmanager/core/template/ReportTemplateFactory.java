package com.ralnoro.analytics.modelmanager.core.template;

import java.io.File;

import org.w3c.dom.Element;

/** Reads the ReportTemplate files of the report template folder and of the extension folder. */
public class ReportTemplateFactory extends TemplateFactory<ReportTemplate> {
    public ReportTemplateFactory(File templateDirectory, File extDirectory) {
        super(templateDirectory, extDirectory, "ReportTemplate");
    }

    @Override
    ReportTemplate create(Element element) throws TemplateFactoryException {
        return new ReportTemplate(element);
    }
}
