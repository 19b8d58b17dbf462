/*
 * Tests the repository bean on project trees that ProjectTree builds. It covers path and structure
 * lookup, models added from files, zips and PMML, and objects found by several keys. It also
 * covers rename, move, copy and remove, publishable models, scheduled tasks, audit records,
 * champion models and project group setup. The shared repository is fetched once before all tests,
 * and the created groups are removed after all of them. Most tests build a tree of their own, so
 * they do not share folders.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.ModelValidationException;
import com.ralnoro.analytics.modelmanager.core.AuditTrailManagerImpl;
import com.ralnoro.analytics.modelmanager.core.FileDescriptor;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplate;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplateFactory;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplateManager;
import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMObject;
import com.ralnoro.analytics.modelmanager.metadata.ProjectGroupVO;
import com.ralnoro.analytics.modelmanager.metadata.ScoringTaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.TaskExecutionDTO;
import com.ralnoro.analytics.modelmanager.metadata.TransferredFileWrapper;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelGroupInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PerformanceMonitorInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectGroupInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.TaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.PredictionModelInterface;
import com.ralnoro.analytics.modelmanager.score.ModelRegistrationResults;
import com.ralnoro.io.InputStreamAdapter;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.svcs.audit.client.Audit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The repository bean as the context wires it, over the WebDAV stand-in. */
class MMRepositoryImplTest {
    /**
     * Shared by all tests and set in start().
     */
    static MMRepositoryInterface repo;

    @BeforeAll
    static void start() {
        repo = ProjectTree.repo();
    }

    @AfterAll
    static void removeGroups() throws Exception {
        // Deletes the groups ProjectTree created, once the last test has run.
        ProjectTree.removeAll();
    }

    /**
     * Takes arguments as name and text pairs: each even index is an entry name and the next index
     * is that entry's UTF-8 text. For example, zip("a", "x") gives one entry a holding x, and no
     * arguments give an empty archive. An odd count fails on the missing text with an index error.
     */
    static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Casts each object to MetadataInterface, so every element must implement it.
     */
    static List<String> names(List<?> objects) throws Exception {
        List<String> names = new java.util.ArrayList<>();
        for (Object o : objects) {
            names.add(((MetadataInterface) o).getName());
        }
        return names;
    }

    static List<String> urls(List<?> objects) throws Exception {
        List<String> urls = new java.util.ArrayList<>();
        for (Object o : objects) {
            urls.add(((MetadataInterface) o).getEntityURL());
        }
        return urls;
    }

    static InputStreamAdapter pmml() throws Exception {
        // Loads /regression.pmml from the test class path, with a new adapter on each call because
        // several steps use the file.
        return new InputStreamAdapter(MMRepositoryImplTest.class.getResourceAsStream("/regression.pmml"));
    }

    @Test
    void buildsProjectTreeAndRetrievesItsStructure() throws Exception {
        ProjectTree t = ProjectTree.build();
        String path = "SBIP://ModelManagerDefaultRepo/" + t.group().getName() + "/Credit/Version 1/Models";
        assertEquals(path + "(Models)", t.models().getPathUrl().toString());
        List<MMFolderInterface> structure = repo.retrieveStructure(path);
        // retrieveStructure returns each folder along the path, root first.
        assertEquals(List.of("ModelManagerDefaultRepo", t.group().getName(), "Credit", "Version 1", "Models"),
            names(structure));
        assertEquals("AGE", t.project().getProjectInputVars()[0].getName());
        assertEquals("INTERVAL", t.project().getProjectInputVars()[0].getMeasurement());
        assertEquals("P_BAD", t.project().getProjectOutputVars()[0].getName());
        assertEquals(t.project().getEntityURL(), t.models().findParentProject().getEntityURL());
        assertEquals(t.version().getEntityURL(), t.tasks().findParentVersion().getEntityURL());
        assertEquals("mmadmin", t.project().getOwner());
        // Creating a second version with an existing name is refused.
        assertThrows(ServiceException.class, () -> repo.createVersionFolder("Version 1", "", t.project()));
    }

    @Test
    void addsModelsFromFilesZipAndPmmlAndRefusesBrokenPmml() throws Exception {
        ProjectTree t = ProjectTree.build();
        AnalyticalModelInterface fromFiles = t.model("Tree", Map.of("Algorithm", "tree"));
        assertTrue(fromFiles.isComplete());
        assertEquals("tree", fromFiles.getModelAlgorithm());
        assertEquals("p_bad = 0.5; /* score.sas */", fromFiles.getSourceCodeAsString());
        // Given only Score.xml, the model is still stored but marked incomplete.
        AnalyticalModelInterface partial = repo.addModel(ProjectTree.classification(), t.models(), "score.sas", "Partial", Map.of(), ProjectTree.files("Score.xml"));
        assertFalse(partial.isComplete());

        // The zip's entries sit under reg/, the folder argument. The model's items keep only the
        // file names, in a different order from the zip's.
        AnalyticalModelInterface fromZip = repo.addModelRest(zip("reg/score.sas", "x = 1;", "reg/inputvar.xml", "<TABLE/>"), t.models(), "reg", "Reg",
            Map.of(), "reg.zip");
        assertEquals("x = 1;", fromZip.getSourceCodeAsString());
        assertEquals(List.of("inputvar.xml", "score.sas"), names(fromZip.getItems()));
        // An empty archive makes importModel fail with an IOException.
        assertThrows(java.io.IOException.class, () -> repo.importModel(zip(), t.models(), "Empty", "", Map.of(), "empty.zip"));

        // The results carry the new model's URL, which getObject resolves to the stored model.
        ModelRegistrationResults results = repo.addPMMLModel(pmml(), t.models(), "Credit PMML", "from PMML");
        PredictionModelInterface pmmlModel = (PredictionModelInterface) repo.getObject(results.getModelUrl());
        assertEquals("classification", pmmlModel.getModelFunction());
        assertEquals("logisticRegression", pmmlModel.getModelAlgorithm());
        assertEquals("PMML", pmmlModel.getModelTemplateName());
        assertTrue(pmmlModel.getTarget().length > 0);
        assertTrue(pmmlModel.getModelOutput().length > 0);
        assertTrue(pmmlModel.isComplete());
        // No Output block and no target: the model has neither file.
        String clusters = repo.addPMMLModel(new InputStreamAdapter(getClass().getResourceAsStream("/clustering.pmml")), t.models(), "Clusters", "")
            .getModelUrl();
        assertEquals(List.of("inputvar.xml", "model.pmml"), names(((MMObject) repo.getObject(clusters)).getItems()));
        assertTrue(repo.checkPMMLModelHaveSameFunctionNameWithProject(pmml(), t.models()));

        // PMML cut off without its closing tag fails validation, and no item is left behind under
        // that name.
        InputStreamAdapter broken = new InputStreamAdapter(new ByteArrayInputStream("<PMML version=\"4.1\"><Header/>".getBytes()));
        assertThrows(ModelValidationException.class, () -> repo.addPMMLModel(broken, t.models(), "Broken", ""));
        assertNull(((MMObject) t.models()).getItem("Broken"));
        // A null target folder also fails with ModelValidationException.
        assertThrows(ModelValidationException.class, () -> repo.addPMMLModel(pmml(), (ModelInterface) null, "Nowhere", ""));
    }

    @Test
    void findsObjectsByIdPathUuidAndEntityKey() throws Exception {
        ProjectTree t = ProjectTree.build();
        AnalyticalModelInterface model = t.model("Tree", Map.of());
        String path = ((MMObject) model).getPath();
        // The same model is found by entity URL, by typed path, by bare path, by GUID and by
        // entity key.
        assertEquals(model.getGUID(), ((AnalyticalModelInterface) repo.getObject(model.getEntityURL())).getGUID());
        assertEquals(model.getGUID(), ((AnalyticalModelInterface) repo.getObjectByPath(path + "(AnalyticalModel)")).getGUID());
        // A path whose type suffix does not match the object gives null.
        assertNull(repo.getObjectByPath(path + "(Project)"));
        assertEquals(model.getGUID(), ((AnalyticalModelInterface) repo.getObject(path)).getGUID());
        assertEquals(model.getEntityURL(), repo.getObjectByUUID(model.getGUID()).getEntityURL());
        // Filtering the UUID lookup to Project and Version excludes the model, so the result is
        // null.
        assertNull(repo.getObjectByUUID(model.getGUID(), "Project", "Version"));
        assertEquals(model.getEntityURL(), repo.getObjectByEntityKey(model.getEntityKey()).getEntityURL());
        assertNull(repo.getObjectByEntityKey("no such key"));
    }

    @Test
    void renamesCopiesMovesAndRemovesValidTargetsOnly() throws Exception {
        ProjectTree t = ProjectTree.build();
        String guid = t.model("Tree", Map.of()).getGUID();
        // After the rename, the default scoring version carries the new name, and the model found
        // by GUID reports the renamed version as its parent.
        VersionInterface renamed = (VersionInterface) repo.reNameObject(t.version(), "Version A");
        assertEquals("Version A", repo.getDefaultScoringVersion(t.project()).getName());
        ModelInterface models = (ModelInterface) ((MMObject) renamed).getItem("Models");
        AnalyticalModelInterface moved = (AnalyticalModelInterface) repo.getObjectByUUID(guid);
        assertEquals(renamed.getEntityURL(), moved.findParentVersion().getEntityURL());

        VersionInterface v2 = repo.createVersionFolder("Version 2", "", t.project());
        ModelInterface models2 = (ModelInterface) v2.getItem("Models");
        // A model may not go into a Scoring folder, a version may not go into a Models folder, and
        // a project may not go into a version. A model may go into another version's Models
        // folder.
        assertFalse(repo.isValidTarget(moved, (TaskInterface) v2.getItem("Scoring")));
        assertFalse(repo.isValidTarget(renamed, (ModelInterface) models));
        assertFalse(repo.isValidTarget(t.project(), (VersionInterface) renamed));
        assertTrue(repo.isValidTarget(moved, models2));
        // Moving keeps the GUID and takes the model out of its old folder, and moving a version
        // into a Models folder throws.
        AnalyticalModelInterface movedAgain = (AnalyticalModelInterface) repo.moveToObject(moved, models2);
        assertEquals(guid, movedAgain.getGUID());
        assertNull(((MMObject) models).getItem("Tree"));
        assertThrows(ServiceException.class, () -> repo.moveToObject(renamed, models2));

        // A shallow copy gets a new GUID and the project's variables but no subfolders. A deep
        // copy also copies Version 2 and its model, with new GUIDs but the same class.
        ProjectInterface copy = (ProjectInterface) repo.copyToObject(t.project(), t.group(), "Credit copy", false);
        assertNotEquals(t.project().getGUID(), copy.getGUID());
        assertTrue(copy.getSubfolders().isEmpty());
        assertEquals("AGE", copy.getProjectInputVars()[0].getName());
        ProjectInterface deep = (ProjectInterface) repo.copyToObject(t.project(), t.group(), "Credit deep", true);
        AnalyticalModelInterface copied = (AnalyticalModelInterface) repo.getObjectByPath(((MMObject) deep).getPath() + "/Version 2/Models/Tree");
        assertNotEquals(guid, copied.getGUID());
        assertSame(movedAgain.getClass(), copied.getClass());

        String copiedGuid = copied.getGUID();
        // Removing the deep copy removes its models too, so the copied GUID no longer resolves;
        // the root folder cannot be removed.
        repo.removeObject(deep);
        assertNull(repo.getObjectByUUID(copiedGuid));
        assertThrows(ServiceException.class, () -> repo.removeObject(repo.getRootFolder()));
    }

    @Test
    void retrievesAllModelsAndPublishableObjects() throws Exception {
        ProjectTree t = ProjectTree.build();
        AnalyticalModelInterface complete = t.model("Complete", Map.of());
        repo.addModel(ProjectTree.classification(), t.models(), "score.sas", "Incomplete", Map.of(), ProjectTree.files("Score.xml"));
        // Of the two models, only the complete one is publishable.
        assertEquals(List.of("Complete"), names(repo.retrievePublishableObjects(t.project())));
        List<Map<String, Object>> publishable = repo.retrievePublishableModels(complete);
        assertEquals(complete.getEntityURL(), publishable.get(0).get("objectUri"));
        assertEquals("Models", publishable.get(0).get("containerFolderName"));
        Map<String, String> status = new HashMap<>();
        // Maps model names to importStatus: success for the complete model and failed for the
        // incomplete one.
        for (Map<String, String> m : repo.retrieveAllModelsWithRetrainableMark(t.group())) {
            status.put(m.get("name"), m.get("importStatus"));
        }
        assertEquals(Map.of("Complete", "success", "Incomplete", "failed"), status);
        assertTrue(urls(repo.getAllModels()).contains(complete.getEntityURL()));
    }

    @Test
    void keepsTheStartupCode() throws Exception {
        repo.setStartupCode("libname mm '/tmp';");
        assertEquals("libname mm '/tmp';", repo.getStartupCode());
    }

    @Test
    void listsScheduledScoringAndPerformanceTasks() throws Exception {
        ProjectTree t = ProjectTree.build();
        // Both tasks are created alike, and only the one given a JES_JobID is expected in the
        // scheduled list.
        ScoringTaskInterface scheduled = repo.createScoringTask("Nightly", "", t.tasks(), true);
        repo.createScoringTask("Manual", "", t.tasks(), true);
        ((MMObject) scheduled).set("JES_JobID", "job-" + UUID.randomUUID());
        PerformanceMonitorInterface monitor = repo.createPerformanceMonitorFolder(t.project());
        ((MMObject) monitor).set("JES_JobID", "perf-" + UUID.randomUUID());
        List<String> scheduledUrls = urls(repo.getScheduledScoringTasks());
        assertTrue(scheduledUrls.contains(scheduled.getEntityURL()));
        // The unscheduled task's URL is built from the tasks folder's URL and its name.
        assertFalse(scheduledUrls.contains(t.tasks().getEntityURL() + "/Manual"));
        assertTrue(urls(repo.getScheduledPerformanceTasks()).contains(monitor.getEntityURL()));
    }

    @Test
    void addsAndSearchesAuditRecords() throws Exception {
        String name = "Model " + UUID.randomUUID();
        // Both records use one random name, so searches see only this test's records; the last
        // argument is the action type that searches filter on.
        repo.addAuditRecorder(name, "Execute", "scored", "EXECUTE");
        repo.addAuditRecorder(name, "Publish", "published", "PUBLISH");
        List<Audit> found = repo.getAuditRecorders(name, "EXECUTE").getAudits();
        assertEquals(1, found.size());
        assertEquals("mmadmin", found.get(0).getUser());
        assertEquals("scored", found.get(0).getDescription());
        // A null action type returns every record for the name.
        assertEquals(2, repo.getAuditRecorders(name, null).getAudits().size());
        repo.addModelPropertiesToAuditRecorder(name, Map.of("Algorithm", "tree"));
        // Model properties are recorded as an UPDATE whose description is the map's toString text,
        // here {Algorithm=tree}.
        assertEquals("{Algorithm=tree}", repo.getAuditRecorders(name, "UPDATE").getAudits().get(0).getDescription());
        String trail = Files.readString(AuditTrailManagerImpl.getInstance().getTrailFile().toPath());
        // Records also reach the trail file as tab-separated action, user, name and description.
        assertTrue(trail.contains("Publish\tmmadmin\t" + name + "\tpublished"));
    }

    @Test
    void defaultScoringVersionAndChampionModel() throws Exception {
        ProjectTree t = ProjectTree.build();
        VersionInterface v2 = repo.createVersionFolder("Version 2", "", t.project());
        // Adding Version 2 does not change the default scoring version, which stays Version 1.
        assertEquals("Version 1", repo.getDefaultScoringVersion(t.project()).getName());
        t.model("Challenger", Map.of("Challenger", "true"));
        // A model marked only as Challenger is not returned as champion.
        assertNull(repo.getChampionModel(t.version()));
        AnalyticalModelInterface champion = t.model("Champion", Map.of("Champion", "true"));
        assertEquals(champion.getGUID(), repo.getChampionModel(t.version()).getGUID());
        assertEquals(champion.getGUID(), t.project().getChampionModel().getGUID());
        // Champions are kept per version, so Version 2 has none.
        assertNull(repo.getChampionModel(v2));
    }

    @Test
    void initializesProjectGroupAndReportsProjectsItCannotMake() throws Exception {
        ModelGroupInterface group = ProjectTree.newGroup();
        ProjectGroupInterface pg = repo.createProjectGroupFolder("Risk", "", group);
        repo.createProjectFolder("Taken", "", "classification", List.of(), List.of(), pg);
        // Taken already exists, so of the two projects one is created and one error is reported,
        // and the call itself does not fail.
        TaskExecutionDTO result = repo.initializeProjectGroupFolder(pg, List.of(new ProjectGroupVO("North", "", null),
            new ProjectGroupVO("Taken", "", null)), "Risk", "risk group", "classification", "tree",
            List.of(Map.of("name", "AGE")), List.of(Map.of("name", "P_BAD")), "batch", Map.of("owner", "mmadmin"));
        assertEquals(1, result.getCreated().size());
        assertEquals(1, result.getErrors().size());
        ProjectInterface north = (ProjectInterface) ((MMObject) pg).getItem("North");
        assertEquals("classification", north.getModelFunction());
        assertEquals("AGE", north.getProjectInputVars()[0].getName());
        // The properties map passed last becomes the project group's user properties.
        assertEquals("mmadmin", pg.getUserProperties().get("owner"));
    }
}
