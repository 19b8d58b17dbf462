/*
 * Exercises the template manager bean against the shipped templates and the extension folder from
 * the configuration. It covers listing templates and code files, looking up model templates, and
 * uploading, refusing and deleting model and report templates. The beans sit in static fields set
 * once after the initializer has run, so all tests share one started program and its files on
 * disk. Uploaded names carry a random UUID so they cannot clash with shipped templates or with
 * leftovers of an earlier run, and each upload test deletes its template before it ends.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.ModelValidationException;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplate;
import com.ralnoro.analytics.modelmanager.core.template.TemplateFactoryException;
import com.ralnoro.services.information.metadata.ContentInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Listing, finding, uploading and deleting templates through the templateManager bean after the start. */
class TemplateManagerTest {
    /**
     * Shared by all tests and set in start before any of them runs.
     */
    private static TemplateManager manager;
    private static Configuration configuration;

    @BeforeAll
    static void start() {
        AppContext.bean("initializer", Initializer.class).init();
        manager = AppContext.bean("templateManager", TemplateManager.class);
        configuration = AppContext.bean("configuration", Configuration.class);
    }

    private static List<String> names(List<ContentInterface> files) throws Exception {
        List<String> names = new ArrayList<String>();
        for (ContentInterface file : files) {
            names.add(file.getName());
        }
        return names;
    }

    /**
     * Finds the entry by file name in the current list and deletes it through its entity URL; a
     * name not in the list gives index -1, and the get call then throws.
     */
    private static void delete(String fileName) throws Exception {
        List<ContentInterface> templates = manager.getTemplates();
        manager.deleteTemplate(templates.get(names(templates).indexOf(fileName)).getEntityURL());
    }

    private static void upload(String xml, String fileName, String type, boolean overwrite) throws Exception {
        // The template goes up as UTF-8 bytes, with null for the fourth argument.
        manager.uploadTemplate(xml.getBytes(StandardCharsets.UTF_8), fileName, type, null, overwrite);
    }

    /**
     * Builds a user-defined report template whose body is the given markup; for example
     * report("R1", "") gives <ReportTemplate name="R1" type="USER_DEFINED"></ReportTemplate>.
     */
    private static String report(String name, String code) {
        return "<ReportTemplate name=\"" + name + "\" type=\"USER_DEFINED\">" + code + "</ReportTemplate>";
    }

    @Test
    void listsTheTemplatesAndTheExtensionCodeFiles() throws Exception {
        List<String> templates = names(manager.getTemplates());
        assertTrue(templates.containsAll(List.of("Classification.xml", "PMML.xml", "Prediction.xml", "DynamicLift.xml",
                "IntervalTarget.xml", "PDReport.xml", "VariableSummary.xml")));
        // Not every .xml file is listed as a template: the test expects no Version.xml entry.
        assertFalse(templates.contains("Version.xml"));
        List<String> code = names(manager.getSasFiles());
        assertTrue(code.contains("VariableSummary.sas"));
        assertFalse(code.contains("DynamicLift.sas"));
    }

    @Test
    void findsAModelTemplateByName() throws Exception {
        // An empty name falls back to the Classification template.
        assertEquals("Classification", manager.getModelTemplateByName("").getName());
        assertEquals("Prediction", manager.getModelTemplateByName("Prediction").getName());
        ModelValidationException e = assertThrows(ModelValidationException.class, () -> manager.getModelTemplateByName("Nope"));
        // An unknown name is an error rather than a null, and its message quotes the name as
        // given.
        assertEquals("The model template Nope does not exist.", e.getMessage());
    }

    @Test
    void uploadsChecksAndDeletesModelTemplates() throws Exception {
        String name = "M" + UUID.randomUUID();
        String xml = "<ModelTemplate name=\"" + name + "\" function=\"segmentation\"/>";
        upload(xml, name + ".xml", "model template", false);
        // The uploaded template counts as an extension, and its function joins the list the model
        // template manager reports.
        assertTrue(manager.getModelTemplate(name).isExtension());
        assertTrue(manager.getModelTemplateManager().getFunctions().contains("segmentation"));
        assertTrue(new File(configuration.getTemplateExtDirectory(), name + ".xml").isFile());

        // A second upload under the same name without overwrite is refused with a message naming
        // the template.
        TemplateFactoryException e = assertThrows(TemplateFactoryException.class, () -> upload(xml, name + ".xml", "model template", false));
        assertEquals("A model template named " + name + " already exists.", e.getMessage());
        // With overwrite the same name is replaced, so its new function, clustering, shows up in
        // the function list.
        upload(xml.replace("segmentation", "clustering"), name + ".xml", "model template", true);
        assertTrue(manager.getModelTemplateManager().getFunctions().contains("clustering"));
        // Overwrite does not reach a shipped template: a file named PMML2.xml that declares the
        // name PMML is still refused.
        assertThrows(TemplateFactoryException.class,
                () -> upload("<ModelTemplate name=\"PMML\"/>", "PMML2.xml", "model template", true));

        // Deleting removes the template from the manager, from the listing and from the extension
        // folder on disk, as the three checks below show.
        delete(name + ".xml");
        assertNull(manager.getModelTemplate(name));
        assertFalse(names(manager.getTemplates()).contains(name + ".xml"));
        assertFalse(new File(configuration.getTemplateExtDirectory(), name + ".xml").exists());
    }

    @Test
    void uploadsCodeFilesAndReportTemplatesThatNameThem() throws Exception {
        String name = "R" + UUID.randomUUID();
        // A code file goes to the SASCode subfolder of the extension folder and joins the code
        // file list.
        upload("%put &_MM_Data;", name + ".sas", "sas file", false);
        assertTrue(names(manager.getSasFiles()).contains(name + ".sas"));
        assertTrue(new File(configuration.getTemplateExtDirectory(), "SASCode/" + name + ".sas").isFile());

        String noSource = "The report template must name its source code, and each code file it names must be in the extension code folder.";
        // These are three bodies that break the rule: no SourceCode at all; a PreCode with an
        // empty name plus a Code file that does not exist; and a missing PreCode file next to a
        // Code file that does exist. Each gets the same message.
        for (String code : new String[] {"", "<SourceCode><PreCode file=\"\"/><Code file=\"Missing.sas\"/></SourceCode>",
                "<SourceCode><PreCode file=\"Missing.sas\"/><Code file=\"" + name + ".sas\"/></SourceCode>"}) {
            TemplateFactoryException e = assertThrows(TemplateFactoryException.class,
                    () -> upload(report(name, code), name + ".xml", "ReportTemplate", false));
            assertEquals(noSource, e.getMessage());
        }
        // Both named files exist: VariableSummary.sas is a listed code file, and the Code file was
        // uploaded above.
        String xml = report(name, "<SourceCode><PreCode file=\"VariableSummary.sas\"/><Code file=\"" + name + ".sas\"/></SourceCode>");
        upload(xml, name + ".xml", "ReportTemplate", false);
        ReportTemplate template = manager.getReportTemplateManager().getReportTemplates().stream()
                .filter(t -> t.getName().equals(name)).findFirst().get();
        // getCode gives the file named by the Code element, not the PreCode one.
        assertEquals(name + ".sas", template.getCode());
        // Duplicates are found by the name inside the XML, not by the file name, so a different
        // file name is still refused.
        TemplateFactoryException e = assertThrows(TemplateFactoryException.class, () -> upload(xml, name + "b.xml", "ReportTemplate", false));
        assertEquals("A report template named " + name + " already exists.", e.getMessage());

        delete(name + ".xml");
        assertTrue(manager.getReportTemplateManager().getReportTemplates().stream().noneMatch(t -> t.getName().equals(name)));
    }
}
