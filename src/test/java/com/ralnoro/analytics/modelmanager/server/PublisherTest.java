package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.core.FileDescriptor;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplate;
import com.ralnoro.analytics.modelmanager.metadata.MMObject;
import com.ralnoro.analytics.modelmanager.metadata.TransferredFileWrapper;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.metadata.StoredObject;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepository;
import com.ralnoro.services.information.metadata.ExtensionInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;

import com.ralnoro.services.webdav.DavStore;

import com.ralnoro.io.ReaderAdapter;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The publishing jobs through the publisher bean as the context wires it, with the stand-ins. */
class PublisherTest {
    static final String IN = "<TABLE><VARIABLE><NAME>AGE</NAME><TYPE>N</TYPE><LEVEL>INTERVAL</LEVEL></VARIABLE></TABLE>";
    static final String OUT = "<TABLE><VARIABLE><NAME>P_BAD</NAME><TYPE>N</TYPE></VARIABLE><VARIABLE><NAME>I_BAD</NAME><TYPE>C</TYPE></VARIABLE></TABLE>";
    static Publisher publisher;
    static MMRepositoryInterface repo;

    record Tree(ProjectInterface project, VersionInterface version, AnalyticalModelInterface champion, AnalyticalModelInterface challenger) {
    }

    @BeforeAll
    static void wire() throws Exception {
        publisher = AppContext.bean("publisher", Publisher.class);
        repo = AppContext.bean("repository", MMRepositoryInterface.class);
        // The shipped templates in the repository's templates folder, which the start copies to the local template folder.
        FileUtils.copyDirectory(new File("src/main/resources/templates"), DavStore.file(repo.getTemplatesFolderUrl()));
        AppContext.bean("initializer", Initializer.class).init();
    }

    static AnalyticalModelInterface model(ModelInterface folder, String name) throws Exception {
        ModelTemplate template = AppContext.bean("templateManager", TemplateManager.class).getModelTemplate("Classification");
        Map<FileDescriptor, TransferredFileWrapper> files = new LinkedHashMap<>();
        for (FileDescriptor d : template.getAllFileList()) {
            String text = d.getName().equals("inputvar.xml") ? IN : d.getName().equals("outputvar.xml") ? OUT : "p_bad = 0.5; /* " + name + " */";
            files.put(d, new TransferredFileWrapper(text.getBytes(StandardCharsets.UTF_8)));
        }
        return repo.addModel(template, folder, "score.sas", name, Map.of("Algorithm", "tree", "Function", "classification"), files);
    }

    static Tree tree() throws Exception {
        ProjectInterface project = repo.createProjectFolder("Credit", "credit risk", "classification",
            List.of(Map.of("name", "AGE", "type", "N", "level", "INTERVAL")), List.of(Map.of("name", "P_BAD", "type", "N")),
            repo.createModelGroup("Group " + UUID.randomUUID(), ""));
        VersionInterface version = repo.createVersionFolder("Version 1", "", project);
        ModelInterface models = repo.createModelFolder("Models", "", version);
        repo.createTaskFolder("Tasks", "", version);
        repo.createReportFolder("Reports", "", version);
        AnalyticalModelInterface champion = model(models, "Tree");
        AnalyticalModelInterface challenger = model(models, "Forest");
        ((MMObject) champion).set("Champion", "true");
        ((MMObject) challenger).set("Challenger", "true");
        ((MMObject) project).set("DefaultVersion", "Version 1");
        return new Tree(project, version, champion, challenger);
    }

    static FolderInterface metadataFolder() throws Exception {
        MetadataServer server = MetadataServer.getInstance();
        return (FolderInterface) new OMIRepository(server, server.getFoundationId()).getRootFolder().addNewItem("Pub " + UUID.randomUUID(), "Folder");
    }

    static Map<String, String> extensions(MetadataInterface o) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (ExtensionInterface e : (List<ExtensionInterface>) o.getExtensions()) {
            values.put(e.getName(), ((com.ralnoro.metadata.remote.Extension) e.getRepositoryEntity()).getValue());
        }
        return values;
    }

    @Test
    void publishesModelToMetadataFolderThenUpdatesIt() throws Exception {
        Tree t = tree();
        FolderInterface folder = metadataFolder();
        String sbip = folder.getPathUrl().toString();
        MetadataInterface reg = publisher.publish(t.champion(), sbip.substring(0, sbip.lastIndexOf('(')) + "/Tree(MiningResults)");
        assertNotNull(reg);
        MiningResult result = (MiningResult) reg.getRepositoryEntity();
        assertEquals("tree", MetadataServer.getInstance().get(result.getId()).get("MiningAlgorithm"));
        assertEquals(t.champion().getSourceCodeAsString(), ((TextStore) result.getSourceCode()).getStoredText().trim());
        assertEquals(List.of("AGE"), names(result.getTransformationSources()));
        Map<String, String> ext = extensions(reg);
        assertEquals(t.champion().getGUID(), ext.get("ModelUUID"));
        assertEquals("Y", ext.get("IsChampionModel"));
        assertEquals(t.project().getGUID(), ext.get("ProjectUUID"));
        assertTrue(folder.hasDuplicate("Tree", "MiningResults"));
        assertTrue(((MMObject) t.champion()).getHistory().toString().contains(reg.getName()));

        t.champion().addTextFile(new ReaderAdapter(new StringReader("p_bad = 0.7;")), "score.sas", true);
        MetadataInterface again = publisher.publish(t.champion(), reg.getPathUrl().toString());
        assertEquals(result.getId(), ((MiningResult) again.getRepositoryEntity()).getId());
        assertEquals("p_bad = 0.7;", ((TextStore) result.getSourceCode()).getStoredText());
        assertEquals(1, folder.getChildren().size());
    }

    @Test
    void publishesProjectChampionAndChallengerToMetadataFolderAndRefusesNonFolder() throws Exception {
        Tree t = tree();
        FolderInterface folder = metadataFolder();
        String path = folder.getPathUrl().toString();
        MetadataInterface champion = publisher.publish(t.project(), path, t.champion());
        MetadataInterface challenger = publisher.publish(t.project(), path, t.challenger());
        assertEquals("Credit", champion.getName());
        assertEquals("Forest", challenger.getName());
        assertEquals(List.of("P_BAD"), names(((MiningResult) challenger.getRepositoryEntity()).getTransformationTargets()));
        assertEquals(t.champion().getGUID(), extensions(challenger).get("ChampionModelUUID"));
        assertEquals("N", extensions(challenger).get("IsChampionModel"));
        assertEquals(2, folder.getChildren().size());
        t.project().addTextFile(new ReaderAdapter(new StringReader(IN.replace("AGE", "INCOME"))), "inputvar.xml", true);
        MetadataInterface again = publisher.publish(t.project(), path, t.champion());
        assertEquals(champion.getReposId(), again.getReposId());
        assertEquals(List.of("INCOME"), names(((MiningResult) again.getRepositoryEntity()).getTransformationSources()));
        ServiceException refused = assertThrows(ServiceException.class, () -> publisher.publish(t.project(), champion.getPathUrl().toString(), t.champion()));
        assertEquals("The target must be a folder.", refused.getMessage());
    }

    static List<String> names(com.ralnoro.metadata.remote.AssociationList tables) throws Exception {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < tables.size(); i++) {
            com.ralnoro.metadata.remote.AssociationList cols = ((com.ralnoro.metadata.remote.RelationalTable) tables.get(i)).getColumns();
            for (int j = 0; j < cols.size(); j++) {
                names.add(((com.ralnoro.metadata.remote.Column) cols.get(j)).getColumnName());
            }
        }
        return names;
    }
}
