package com.ralnoro.analytics.modelmanager.core.template;

import com.ralnoro.analytics.modelmanager.util.XML;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Reads the templates of one kind: every .xml file of the template folder, then the files of the
 * extension folder whose root element is the kind's element. Templates of the extension folder are
 * marked as extensions.
 */
abstract class TemplateFactory<T extends Template> {
    private final File templateDirectory;
    private final File extDirectory;
    private final String rootElement;

    TemplateFactory(File templateDirectory, File extDirectory, String rootElement) {
        this.templateDirectory = templateDirectory;
        this.extDirectory = extDirectory;
        this.rootElement = rootElement;
    }

    /** Makes the template of an XML root element of this kind. */
    abstract T create(Element element) throws TemplateFactoryException;

    public List<T> getTemplates() throws TemplateFactoryException {
        List<T> templates = new ArrayList<T>();
        read(templateDirectory, false, templates);
        read(extDirectory, true, templates);
        return templates;
    }

    private void read(File directory, boolean extension, List<T> templates) throws TemplateFactoryException {
        File[] files = directory == null ? null : directory.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            Element root;
            try (InputStream in = new FileInputStream(file)) {
                root = XML.parse(in).getDocumentElement();
            } catch (Exception e) {
                throw new TemplateFactoryException(file.getName() + ": " + e.getMessage(), e);
            }
            if (rootElement.equals(root.getTagName())) {
                T template = create(root);
                template.setExtension(extension);
                templates.add(template);
            }
        }
    }
}
