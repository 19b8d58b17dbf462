/*
 * Tests the publishing bean taken from the application context against project trees built by
 * ProjectTree. The operations covered are: publishing models and projects to metadata folders;
 * publishing models, reports and versions to a channel; publishing scoring functions and
 * model-table entries to a database; publishing to and dropping from Hadoop; and splitting host
 * and port. Before wiring, the class setup turns metadata use during scoring publication off, and
 * the one test that turns it on restores it in a finally block. Several tests put start-up code
 * into the repository, and the publisher reads its %put lines back from the log as return codes,
 * validation results or duplicate names; each such test clears that code in a finally block. The
 * helper methods turn extensions, audit entries, stored text files and table columns into plain
 * maps, lists and strings for the assertions.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.ExecutionResults;
import com.ralnoro.analytics.modelmanager.ExecutionStatus;
import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.core.InformationException;
import com.ralnoro.analytics.modelmanager.core.UDFPublishException;
import com.ralnoro.analytics.modelmanager.dto.IndbInfoDTO;
import com.ralnoro.analytics.modelmanager.dto.PublishToHadoopDTO;
import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMObject;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PublishedModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ReportInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.report.ReportingTaskInterface;
import com.ralnoro.io.ReaderAdapter;
import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.metadata.StoredObject;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepository;
import com.ralnoro.services.information.metadata.ChannelInterface;
import com.ralnoro.services.information.metadata.ExtensionInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.OMRObject;
import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.config.client.ConfigurationService;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The publishing jobs through the publisher bean as the context wires it, with the stand-ins. */
class PublisherTest {
    /**
     * Shared by every test and assigned once by wire(), so tests see each other's repository
     * changes (start-up code, created trees) unless they undo them.
     */
    static Publisher publisher;
    static MMRepositoryInterface repo;

    /**
     * Bundles what tree() builds: the project, its version, and the two models that tree() flags
     * as champion and challenger.
     */
    record Tree(ProjectInterface project, VersionInterface version, AnalyticalModelInterface champion, AnalyticalModelInterface challenger) {
    }

    @BeforeAll
    static void wireWithoutMetadata() {
        // Set before wire() so the property already holds false when the bean is first fetched;
        // udfLogStaysMaskedWhenTheMetadataStepFails switches it to true only inside its own try
        // block and reloads the configuration both times.
        System.setProperty("App.UseMetadatWhenPublishScoring", "false");
        wire();
    }

    static void wire() {
        repo = ProjectTree.repo();
        publisher = AppContext.bean("publisher", Publisher.class);
    }

    /**
     * Both models get the same Algorithm and ModelFunction, so either can stand in the metadata
     * checks. The project's DefaultVersion is set because project publishing depends on it: the
     * second test clears it and then expects an InformationException.
     */
    static Tree tree() throws Exception {
        ProjectTree t = ProjectTree.build();
        // These two values come back from the metadata server as MiningAlgorithm and
        // MiningFunction, which the first test joins with a space and compares to "tree
        // classification".
        Map<String, Object> props = Map.of("Algorithm", "tree", "ModelFunction", "classification");
        AnalyticalModelInterface champion = t.model("Tree", props);
        AnalyticalModelInterface challenger = t.model("Forest", props);
        ((MMObject) champion).set("Champion", "true");
        ((MMObject) challenger).set("Challenger", "true");
        ((MMObject) t.project()).set("DefaultVersion", "Version 1");
        return new Tree(t.project(), t.version(), champion, challenger);
    }

    @AfterAll
    static void removeGroups() throws Exception {
        ProjectTree.removeAll();
    }

    /**
     * Gives each test a new folder with a random name under the foundation repository's root. This
     * is what lets the later child counts of 1 and 2 be exact.
     */
    static FolderInterface metadataFolder() throws Exception {
        MetadataServer server = MetadataServer.getInstance();
        return (FolderInterface) new OMIRepository(server, server.getFoundationId()).getRootFolder().addNewItem("Pub " + UUID.randomUUID(), "Folder");
    }

    /**
     * Maps each extension's name to the value held by its underlying remote Extension entity. If
     * two extensions share a name, the later one in the list wins.
     */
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
        // Cuts the folder's path URL at its last '(' and appends "/Tree(MiningResults)". The
        // target therefore names a mining result to be created inside the folder, rather than
        // naming the folder itself.
        MetadataInterface reg = publisher.publish(t.champion(), sbip.substring(0, sbip.lastIndexOf('(')) + "/Tree(MiningResults)");
        MiningResult result = (MiningResult) reg.getRepositoryEntity();
        assertEquals("tree classification", MetadataServer.getInstance().get(result.getId()).get("MiningAlgorithm") + " "
            + MetadataServer.getInstance().get(result.getId()).get("MiningFunction"));
        // Trimmed because the stored text may carry surrounding whitespace that the model's own
        // source does not; the update check further down compares without trimming.
        assertEquals(t.champion().getSourceCodeAsString(), ((TextStore) result.getSourceCode()).getStoredText().trim());
        // The single source table holds only AGE, the input variable that ProjectTree gives the
        // project; the second test swaps it for INCOME and sees the change.
        assertEquals(List.of("AGE"), names(result.getTransformationSources()));
        Map<String, String> ext = extensions(reg);
        assertEquals(t.champion().getGUID(), ext.get("ModelUUID"));
        assertEquals("Y", ext.get("IsChampionModel"));
        assertEquals(t.project().getGUID(), ext.get("ProjectUUID"));
        assertTrue(folder.hasDuplicate("Tree", "MiningResults"));
        assertTrue(((MMObject) t.champion()).getHistory().toString().contains(reg.getName()));

        // Overwrites score.sas. The publish that follows targets the registration's own path, so
        // it must update the existing mining result in place: same id, new text, and still one
        // child in the folder.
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
        // Publishing through the project names the champion's entry after the project ("Credit")
        // and the challenger's after its own model ("Forest"). Both land directly in the folder,
        // giving the two children counted below.
        MetadataInterface champion = publisher.publish(t.project(), path, t.champion());
        MetadataInterface challenger = publisher.publish(t.project(), path, t.challenger());
        assertEquals("Credit", champion.getName());
        assertEquals("Forest", challenger.getName());
        assertEquals(List.of("P_BAD"), names(((MiningResult) challenger.getRepositoryEntity()).getTransformationTargets()));
        // A challenger's entry points back to the champion through ChampionModelUUID and is marked
        // "N", whereas the champion published in the first test is marked "Y".
        assertEquals(t.champion().getGUID(), extensions(challenger).get("ChampionModelUUID"));
        assertEquals("N", extensions(challenger).get("IsChampionModel"));
        assertEquals(2, folder.getChildren().size());
        // Rewrites the project's inputvar.xml with AGE replaced by INCOME. The republish keeps the
        // same repository id but rebuilds the source columns from the new file.
        t.project().addTextFile(new ReaderAdapter(new StringReader(ProjectTree.IN.replace("AGE", "INCOME"))), "inputvar.xml", true);
        MetadataInterface again = publisher.publish(t.project(), path, t.champion());
        assertEquals(champion.getReposId(), again.getReposId());
        assertEquals(List.of("INCOME"), names(((MiningResult) again.getRepositoryEntity()).getTransformationSources()));
        // A mining result's path is not accepted as a target for a project publish; the call fails
        // with a ServiceException rather than updating that entry.
        ServiceException refused = assertThrows(ServiceException.class, () -> publisher.publish(t.project(), champion.getPathUrl().toString(), t.champion()));
        assertEquals("The target must be a folder.", refused.getMessage());
        ((MMObject) t.project()).set("DefaultVersion", "");
        assertThrows(InformationException.class, () -> publisher.publish(t.project(), path, t.champion()));
    }

    /**
     * Searches the audit recorder for PUBLISH entries under the given name and keeps their
     * descriptions in the order the search returns them. Tests read either the first or the last
     * entry.
     */
    static List<String> audits(String name) throws Exception {
        List<String> texts = new java.util.ArrayList<>();
        for (Audit a : AppContext.bean("auditRecorderService", AuditRecorderInterface.class).search(name, "PUBLISH").getAudits()) {
            texts.add(a.getDescription());
        }
        return texts;
    }

    @Test
    void publishesModelReportAndVersionToChannel() throws Exception {
        Tree t = tree();
        // Creates the channel directly as an ITChannel object on the metadata server, with a
        // random name so the audit and history strings asserted below are unique to this run.
        StoredObject stored = MetadataServer.getInstance().create(MetadataServer.getInstance().getFoundationId(), "ITChannel");
        stored.set("Name", "Risk " + UUID.randomUUID());
        ChannelInterface channel = (ChannelInterface) OMRObject.wrap(stored);
        // The channel publish returns a status whose log is the generated package code. That log
        // must contain the package_begin call and the URL of the model's score code.
        ExecutionStatus model = publisher.publish(t.champion(), channel, "scores", Map.of("tag", "x"), true);
        assertTrue(model.getSasLog().contains("Call package_begin(pid, desc, nameV, rc);"), model.getSasLog());
        assertTrue(model.getSasLog().contains(t.champion().getScoreCode().getEntityURL()));
        assertTrue(model.getSasLog().contains("channelName= \"" + channel.getName()) && !model.getSasLog().contains("mmadmin1"));
        String published = "Tree was published to the channel " + channel.getName() + " (" + channel.getEntityURL() + ").";
        assertTrue(((MMObject) t.champion()).getHistory().toString().contains(published));
        // The last PUBLISH audit for "Tree" must be the same sentence that was written to the
        // model's history.
        assertEquals(List.of(published), audits("Tree").subList(audits("Tree").size() - 1, audits("Tree").size()));
        // A registered PMML model, with no score.sas: the package refers to its model.pmml, which the pmml fileref reads.
        AnalyticalModelInterface pmml = (AnalyticalModelInterface) repo.getObject(repo.addPMMLModel(MMRepositoryImplTest.pmml(),
            (ModelInterface) ((MMObject) t.version()).getItem("Models"), "Scorecard", "").getModelUrl());
        String pmmlRef = "call insert_ref(pid, \"HTML\", \"%nrstr(" + ((MMObject) pmml).getItem("model.pmml").getEntityURL() + ")";
        // A PMML model has no score.sas, so the package refers to its model.pmml entity instead.
        // The log must both assign the pmml fileref and insert that reference.
        String pmmlLog = publisher.publish(pmml, channel, "scores", null, false).getSasLog();
        assertTrue(pmmlLog.contains("filename pmml") && pmmlLog.contains(pmmlRef), pmmlLog);
        assertTrue(audits("Scorecard").get(0).startsWith("Scorecard was published"));

        ReportingTaskInterface report = repo.createReportingTask("Lift", "", (ReportInterface) ((MMObject) t.version()).getItem("Reports"),
            AppContext.bean("templateManager", TemplateManager.class).getReportTemplateManager().getReportTemplates().get(0),
            List.of(t.champion()), null, "html", null);
        report.addTextFile(new ReaderAdapter(new StringReader("<html/>")), "report.html", true);
        assertTrue(publisher.publish(report, channel, "lift", null, false).getSasLog().contains(report.getReportURL()));
        assertTrue(audits("Lift").get(0).startsWith("Lift was published"));
        ((MMObject) t.champion()).set("Champion", "false");
        ((MMObject) pmml).set("Champion", "true");
        ExecutionStatus version = publisher.publish(t.version(), channel, "v", null, false);
        assertTrue(version.getSasLog().contains("desc='Scorecard';") && version.getSasLog().contains(pmmlRef), version.getSasLog());
        assertTrue(audits("Version 1").get(0).startsWith("Version 1 was published"));
        // A project is refused without an exception. The status reports an error, its log is
        // replaced by the refusal message, and a failure audit is still recorded under the
        // project's name.
        ExecutionStatus refused = publisher.publish(t.project(), channel, "p", null, false);
        assertTrue(refused.hasError());
        assertEquals("Only models, reports and versions can be published to a channel.", refused.getSasLog());
        assertTrue(audits("Credit").get(audits("Credit").size() - 1).startsWith("Credit could not be published to the channel"));
    }

    /**
     * Returns the base connection parameters, with any extra arguments read as key/value pairs
     * that add or override entries. For example, with six arguments the loop stores pairs at i =
     * 0, 2 and 4. An odd count makes more[i + 1] fail with ArrayIndexOutOfBoundsException.
     */
    static Map<String, String> db(String... more) {
        Map<String, String> p = new HashMap<>(Map.of("validate", "N", "keep", "N", "verbose", "N", "isModel", "N", "size", "10", "server", "dbhost:5432",
            "user", "mm", "password", "s3cret", "databaseName", "mmdb", "databaseType", "Greenplum"));
        for (int i = 0; i < more.length; i += 2) {
            p.put(more[i], more[i + 1]);
        }
        return p;
    }

    static String text(MMFolderInterface folder, String file) throws Exception {
        return ((MMObject) folder).getText(file);
    }

    @Test
    void publishesUdfReportingTheReturnCodeOfTheLog() throws Exception {
        Tree t = tree();
        PublishedModelInterface pub = repo.createPublishModelFolder("Published", "", t.project());
        Map<String, String> params = db("functionName_in", "credit", "udfPrefix", "mm_", "schema", "sc");
        // With no start-up code, the run prints no PUBERRCODE line. The publisher therefore
        // throws, with a message that begins with a dash rule and states that no return code was
        // returned.
        UDFPublishException failed = assertThrows(UDFPublishException.class,
            () -> publisher.publishUDF(t.project().getGUID(), t.champion().getGUID(), true, "Greenplum", params, pub));
        assertTrue(failed.getMessage().startsWith("-----"), failed.getMessage());
        assertTrue(failed.getMessage().contains("The publishing code returned no return code."));
        String code = text(pub, "UDFCode.sas");
        assertTrue(code.contains("%let UdfSasCode =%nrstr(credit = %'P_BAD=%' || strip%(P_BAD%);)"), code);
        // The prefix "mm_" reaches the code as "mm", and the server "dbhost:5432" as "dbhost": the
        // trailing underscore and the port are both dropped.
        assertTrue(code.contains("%let prefix=%nrstr(mm);") && code.contains("%let Server=%nrstr(dbhost);") && code.contains("%let Schema=%nrstr(sc);"));
        // The password is replaced by XXXXXXXX in both the stored code and the stored log; neither
        // may contain the real value.
        assertTrue(code.contains("%let Password = %nrbquote(XXXXXXXX);") && !code.contains("s3cret"));
        // The function's code file is written to the Published folder under the prefix followed by
        // the function name, giving mm_credit.sas.
        assertTrue(code.contains("filename UDFCode webdav") && code.contains("/Published/mm_credit.sas"));
        assertTrue(code.contains("%put PUBERRCODE=&rc;"));
        assertTrue(text(pub, "ScoringResults.log").contains("XXXXXXXX") && !text(pub, "ScoringResults.log").contains("s3cret"));
        assertTrue(audits("Credit").get(audits("Credit").size() - 1).startsWith("Credit(" + t.project().getEntityURL() + ") could not be published"));

        // A return code in the log, here from the repository's start-up code, decides the outcome.
        repo.setStartupCode("%put PUBERRCODE=4; %put PUBERRCODE=0;");
        try {
            ExecutionResults ok = publisher.publishUDF(t.project().getGUID(), t.champion().getGUID(), false, "Greenplum", params, pub);
            assertTrue(ok.getSASLog().startsWith("-------------------------------------------------------------------------The function was published."));
            assertTrue(audits("Tree").get(audits("Tree").size() - 1).endsWith("(mmdb): The function was published."));
            // A successful publish records the function name and the prefix, with its underscore
            // kept, as user attributes of the model.
            assertEquals("credit", t.champion().getMMUserAttributes().get("ScoringFunctionName"));
            assertEquals("mm_", t.champion().getMMUserAttributes().get("ScoringFunctionPrefix"));
            // The copy stored on the champion after this run assigns both P_BAD and I_BAD, whereas
            // the project folder's copy checked earlier assigns only P_BAD.
            assertTrue(text(t.champion(), "UDFCode.sas").contains("%let UdfSasCode =%nrstr(credit = %'P_BAD=%' || strip%(P_BAD%)|| %';%' ||%'I_BAD=%' || %'%\"%' || strip%(I_BAD%) ||%'%\"%';);"));
            repo.setStartupCode("%put PUBERRCODE=0; %put PUBERRCODE=4;");
            assertTrue(assertThrows(UDFPublishException.class, () -> publisher.publishUDF(t.project().getGUID(), t.champion().getGUID(), false,
                "Greenplum", params, pub)).getMessage().contains("could not connect"));
            // With validate set to Y, a PUB_VALIDATION=OK line in the log is enough for the
            // publish to report success.
            repo.setStartupCode("%put PUB_VALIDATION=OK\n;");
            assertTrue(publisher.publishUDF(t.project().getGUID(), t.champion().getGUID(), false, "Greenplum",
                db("functionName_in", "credit", "udfPrefix", "mm_", "validate", "Y"), pub).getSASLog().contains("The function was published."));
        } finally {
            // Cleared in finally so a failed assertion cannot leave return-code lines in the
            // start-up code of the shared repository for later tests.
            repo.setStartupCode("");
        }
    }

    @Test
    void udfLogStaysMaskedWhenTheMetadataStepFails() throws Exception {
        Tree t = tree();
        PublishedModelInterface pub = repo.createPublishModelFolder("Published", "", t.project());
        // Metadata use on, and no database at the server: the metadata step after the run fails.
        System.setProperty("App.UseMetadatWhenPublishScoring", "true");
        // Reloaded after the property changes, and again in the finally block after it is
        // restored, so the configuration service reflects each value.
        AppContext.bean("configurationService", ConfigurationService.class).reload();
        // The start-up code itself carries a password; the failure message must show it masked as
        // password=XXXXXXXX;.
        repo.setStartupCode("libname gp greenplm server=dbhost user=mm password=s3cret;");
        try {
            UDFPublishException failed = assertThrows(UDFPublishException.class, () -> publisher.publishUDF(t.project().getGUID(),
                t.champion().getGUID(), true, "Greenplum", db("functionName_in", "credit", "udfPrefix", "mm_", "server", "127.0.0.1:1"), pub));
            assertTrue(failed.getMessage().contains("password=XXXXXXXX;") && !failed.getMessage().contains("s3cret"), failed.getMessage());
        } finally {
            repo.setStartupCode("");
            System.setProperty("App.UseMetadatWhenPublishScoring", "false");
            AppContext.bean("configurationService", ConfigurationService.class).reload();
        }
    }

    @Test
    void publishesToModelTableAndDropsFromIt() throws Exception {
        Tree t = tree();
        PublishedModelInterface pub = repo.createPublishModelFolder("Published", "", t.project());
        // The database type, the notes containing an apostrophe, and a server with a port exercise
        // value escaping: the port 30015 becomes ServerPort, the host becomes Server, the
        // apostrophe is quoted as %", and the Database macro is left blank.
        ExecutionResults results = publisher.publishEP(t.project().getGUID(), t.champion().getGUID(), true, "SAPHana",
            db("ModelNameForEP", "CreditEP", "notes", "it's", "server", "hana:30015"), pub);
        assertTrue(results.getSASLog().contains("%put EP_PUBERR=&_EP_ERRTXT;"));
        String code = text(pub, "EPCode.sas");
        assertTrue(code.contains("%let ModelTable=sas_mdlmgr_ep;") && code.contains("%let ServerPort=30015;") && code.contains("%let Database= ;"), code);
        assertTrue(code.contains("%let notes=%nrstr(%'it%\"s%');") && code.contains("%let Server=%nrstr(hana);"));
        assertTrue(code.contains("%let uuid=%nrstr(%'" + t.champion().getGUID() + "%');"));
        // Publishing to the model table stores the publish name on the project and audits under
        // "publish name : database name", here "CreditEP : mmdb".
        assertEquals("CreditEP", t.project().getMMUserAttributes().get("ModelNameForEP"));
        assertEquals(List.of("The model CreditEP was published to mmdb."), audits("CreditEP : mmdb"));
        assertTrue(((MMObject) t.project()).getHistory().toString().contains("The model CreditEP was published to mmdb."));

        // Dropping with the flag false writes Drop.sas against the model table, with the password
        // masked, and stores the run's log as Drop.log.
        publisher.deleteInDBModel(pub, "CreditEP", db(), false);
        assertTrue(text(pub, "Drop.sas").contains("%let EPTable = sas_mdlmgr_ep;") && text(pub, "Drop.sas").contains("%nrbquote(XXXXXXXX)"));
        assertTrue(text(pub, "Drop.log").contains("%put EP_PUBERR=&_EP_ERRTXT;"));
        // With a Score.xml present and the flag true, the drop code names the published function
        // with its underscore removed ("mmcredit") and reads the XML through a webdav fileref.
        pub.addTextFile(new ReaderAdapter(new StringReader("<TABLE/>")), "Score.xml", true);
        publisher.deleteInDBModel(pub, "mm_credit", db(), true);
        assertTrue(text(pub, "Drop.sas").contains("%let PublishedName = %nrstr(mmcredit);") && text(pub, "Drop.sas").contains("filename sXml webdav"));
        ((MMObject) t.challenger()).set("ScoreCodeType", "SAS Program");
        assertThrows(InformationException.class,
            () -> publisher.publishEP(t.project().getGUID(), t.challenger().getGUID(), false, "Greenplum", db("ModelNameForEP", "x"), pub));
    }

    static IndbInfoDTO indb(String type, String server) {
        IndbInfoDTO db = new IndbInfoDTO();
        db.setDatabaseType(type);
        db.setDatabaseServerName(server);
        db.setDatabaseName("mmdb");
        db.setDatabaseUserId("mm");
        db.setDatabasePassword("s3cret");
        return db;
    }

    @Test
    void checksModelNamesInTheDatabase() throws Exception {
        // The engine's log decides the duplicates: the code's own %put DUPLICATE_NAMES=&names line runs under options nosource.
        assertEquals(List.of(), publisher.checkModelNameUniqueness(List.of("a", "it's"), indb("Greenplum", "dbhost:5432")));
        // An empty list of names gives null, not an empty list. A non-empty list with no
        // duplicates in the log gives an empty list.
        assertEquals(null, publisher.checkModelNameUniqueness(List.of(), indb("Greenplum", "dbhost")));
    }

    static PublishToHadoopDTO hadoop() {
        PublishToHadoopDTO dto = new PublishToHadoopDTO();
        dto.setPublishName("CreditHD");
        dto.setHdfsServer("hdhost");
        dto.setHdfsPort(8020);
        dto.setHdfsPath("/models");
        dto.setUser("hd");
        dto.setPassword("s3cret");
        dto.setSampleSize(10);
        dto.setPublishNotes("it's");
        return dto;
    }

    @Test
    void checksPublishesAndDropsModelsOnHadoop() throws Exception {
        Tree t = tree();
        PublishedModelInterface pub = repo.createPublishModelFolder("Published", "", t.project());
        // The duplicates are read from the logged DUPLICATE_NAMES value, split on whitespace (two
        // spaces here), so m3, which is not printed, is reported as free.
        repo.setStartupCode("%put DUPLICATE_NAMES=m1  m2\n;");
        try {
            assertEquals(List.of("m1", "m2"), publisher.checkModelNameWithHadoop(List.of("m1", "m2", "m3"), hadoop()));
        } finally {
            repo.setStartupCode("");
        }
        // Writes PublishModel.sas with the host, path and notes escaped as in the model-table
        // case. The stored log echoes the code, yet neither it nor the returned log may contain
        // the password.
        ExecutionResults results = publisher.publishToHadoop(t.project(), t.champion(), pub, hadoop());
        String code = text(pub, "PublishModel.sas");
        assertTrue(code.contains("%let hdServer=%nrstr(hdhost);") && code.contains("%let hdPath=%nrstr(/models);") && !code.contains("s3cret"), code);
        assertTrue(code.contains("%let notes=%nrstr(%'it%\"s%');") && code.contains("filename runModel webdav"));
        assertTrue(text(pub, "ScoringResults.log").contains("%let hdPath") && !results.getSASLog().contains("s3cret"));
        // Like the model-table publish, this stores the publish name as ModelNameForEP on the
        // project, and audits under "publish name : HDFS server".
        assertEquals("CreditHD", t.project().getMMUserAttributes().get("ModelNameForEP"));
        assertEquals(List.of("The model CreditHD was published to hdhost."), audits("CreditHD : hdhost"));

        // The drop takes its port from the DTO (8020) and masks the password. The Drop.log check
        // confirms that the drop macro call was echoed.
        publisher.deleteModelFromHadoop(pub, hadoop());
        assertTrue(text(pub, "Drop.sas").contains("%let hdfs_port=%nrstr(8020);") && text(pub, "Drop.sas").contains("%nrbquote(XXXXXXXX)"));
        assertTrue(text(pub, "Drop.log").contains("%mdlmgr_hadoop_drop(UniqueModelName = &model_name,"));
    }

    @Test
    void splitsServerAndPort() throws Exception {
        // getServerName drops the ":port" suffix only when a host comes before it. getServerPort
        // trims the port, and returns null for a non-numeric port or for more than one colon.
        assertEquals("dbhost", Publisher.getServerName("dbhost:1025"));
        assertEquals(":1025", Publisher.getServerName(":1025"));
        assertEquals("30015", Publisher.getServerPort("h: 30015"));
        assertNull(Publisher.getServerPort("h:abc"));
        assertNull(Publisher.getServerPort("h:1:2"));
    }

    /**
     * Flattens the column names of every relational table in the association list, table by table,
     * keeping column order.
     */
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
