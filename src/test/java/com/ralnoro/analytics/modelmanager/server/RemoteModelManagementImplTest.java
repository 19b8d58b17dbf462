/*
 * Tests the modelManagement bean taken from the application context: repository, folder and server
 * discovery; identity groups, role and capabilities; running scoring tasks and single, ad hoc and
 * aggregated reports; reading library tables; object lookup and creation; and a few helpers. The
 * class setup registers a library "Credit Lib" (libref CRED) over a directory, with the table
 * CUSTOMERS, on the metadata server. It then creates the same schema and rows in an in-memory H2
 * database named workspace, together with a WORKLIB.CARS table that exists only in that database.
 * Several tests depend on that shared state. Each test builds its own project tree through
 * tree(models) and scoringTask, and the class teardown calls ProjectTree.removeAll.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.client.ExportedProject;
import com.ralnoro.analytics.modelmanager.core.InformationException;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplate;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplateManager;
import com.ralnoro.analytics.modelmanager.eminer.EMModelGroup;
import com.ralnoro.analytics.modelmanager.metadata.ColumnDTO;
import com.ralnoro.analytics.modelmanager.metadata.MMObject;
import com.ralnoro.analytics.modelmanager.metadata.MMPhysicalTableInterface;
import com.ralnoro.analytics.modelmanager.metadata.ScoringTaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.AggregatedReportInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ReportInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.report.AdHocReport;
import com.ralnoro.analytics.modelmanager.metadata.report.ReportingTaskInterface;
import com.ralnoro.analytics.modelmanager.score.ExecutionResultsImpl;
import com.ralnoro.io.ReaderAdapter;
import com.ralnoro.metadata.MetadataServer;
import com.ralnoro.metadata.StoredObject;
import com.ralnoro.modelmanager.ws.client.job.types.MmJobDTO;
import com.ralnoro.modelmanager.ws.client.job.types.MmJobStatus;
import com.ralnoro.modelmanager.ws.client.job.types.StringList;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIRepository;
import com.ralnoro.services.information.RepositoryDef;
import com.ralnoro.services.information.metadata.ContentInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PhysicalTableInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs of the modelManagement bean as the context wires it, with the stand-ins. */
class RemoteModelManagementImplTest {
    /**
     * Initialised with the class, before setUp runs, so the bean must be obtainable without the
     * library and tables that setUp adds.
     */
    static final RemoteModelManagementImpl mm = AppContext.bean("modelManagement", RemoteModelManagementImpl.class);
    static final MetadataServer md = MetadataServer.getInstance();
    static final String LIB = "Credit Lib";
    static MMRepositoryInterface repo;
    /**
     * Kept so that tests can look the table up by its metadata id and compare against it.
     */
    static StoredObject customers;

    @BeforeAll
    static void setUp() throws Exception {
        repo = ProjectTree.repo();
        // A library CRED of the metadata server with the table CUSTOMERS, whose rows are in the workspace's database.
        StoredObject lib = obj(md.getFoundationId(), "SASLibrary", LIB);
        // The libref CRED and the directory path are what the expected libname statement, "libname
        // CRED BASE "/data/credit";", is built from.
        lib.set("Libref", "CRED");
        StoredObject dir = obj(md.getFoundationId(), "Directory", "credit");
        dir.set("DirectoryName", "/data/credit");
        lib.associate("UsingPackages", dir);
        customers = obj(md.getFoundationId(), "PhysicalTable", "CUSTOMERS");
        customers.associate("TablePackage", lib);
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // later reads through the workspace still find the schemas and rows.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:workspace;DB_CLOSE_DELAY=-1"); Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA CRED");
            st.execute("CREATE TABLE CRED.CUSTOMERS(AGE DOUBLE, REGION VARCHAR(8))");
            st.execute("INSERT INTO CRED.CUSTOMERS VALUES (34, 'NORTH'), (51, 'SOUTH')");
            st.execute("CREATE SCHEMA WORKLIB");
            // CARS has no rows; the tests that use it only read its column names and types.
            st.execute("CREATE TABLE WORKLIB.CARS(MAKE VARCHAR(20), PRICE DOUBLE)");
        }
    }

    @AfterAll
    static void removeGroups() throws Exception {
        ProjectTree.removeAll();
    }

    /**
     * Creates an object of the given type in a repository and sets only its Name; callers add
     * associations and other attributes themselves.
     */
    static StoredObject obj(String reposId, String type, String name) {
        StoredObject o = md.create(reposId, type);
        o.set("Name", name);
        return o;
    }

    /**
     * Returns the first foundation object of the type whose Name matches exactly. If none matches,
     * orElseThrow throws NoSuchElementException.
     */
    static StoredObject find(String type, String name) {
        return md.find(md.getFoundationId(), type).stream().filter(o -> name.equals(o.get("Name"))).findFirst().orElseThrow();
    }

    /**
     * Reads the name through RepositoryDef where possible and otherwise casts to
     * MetadataInterface, so any other element type fails with a ClassCastException.
     */
    static List<String> names(List<?> objects) throws Exception {
        List<String> names = new ArrayList<>();
        for (Object o : objects) {
            names.add(o instanceof RepositoryDef r ? r.getName() : ((MetadataInterface) o).getName());
        }
        return names;
    }

    @Test
    void discoversRepositoriesFoldersServersAndHomeFolder() throws Exception {
        List<RepositoryDef> defs = mm.getRepositoryDefs();
        // The order matters: index 1 ("Models") is the definition passed to getBIPRootFolders
        // below.
        assertEquals(List.of("Foundation", "Models"), names(defs));
        assertEquals(List.of("Models"), names(List.of(mm.getEMRepositoryDefs())));
        assertEquals(List.of("Models"), names(List.of(mm.getPublishRepositoryDefs())));
        new OMIRepository(md, md.getRepositoryId("Models")).getRootFolder().addNewItem("Shared Data", "Folder");
        assertTrue(names(mm.getBIPRootFolders(defs.get(1))).contains("Shared Data"));
        assertEquals(List.of(), mm.getBIPRootFolders(null));
        assertEquals("METASERVER", mm.getEMServerDefs()[0].getName());
        assertEquals("localhost", mm.getEMServerDefs1()[0]);
        assertEquals("METASERVER", mm.getPublishServerDefs()[0].getName());
        assertEquals("My Folder", mm.getHomeFolder().getName());
        assertEquals(md.getFoundationId(), ((OMIRepository) mm.getFoundationRepository()).getDefaultRepositoryId());
    }

    @Test
    void identitiesParticipantsChannelsGroupsRoleAndCapabilities() throws Exception {
        // Fails until the participant usage group exists, which the next lines create.
        assertThrows(ServiceException.class, () -> mm.getParticipants());
        StoredObject admin = find("Person", "mmadmin");
        StoredObject analyst = find("Person", "mmanalyst");
        // Both accounts are participants, only mmanalyst is an approver, and mmadmin reaches
        // mdlmgradvusers through its membership in mdlmgrusers.
        StoredObject participants = obj(md.getFoundationId(), "IdentityGroup", "mdlmgrlcparticipantusage");
        participants.associate("MemberIdentities", admin);
        participants.associate("MemberIdentities", analyst);
        obj(md.getFoundationId(), "IdentityGroup", "mdlmgrlcapproverusage").associate("MemberIdentities", analyst);
        StoredObject users = obj(md.getFoundationId(), "IdentityGroup", "mdlmgrusers");
        admin.associate("IdentityGroups", users);
        users.associate("IdentityGroups", obj(md.getFoundationId(), "IdentityGroup", "mdlmgradvusers"));
        obj(md.getFoundationId(), "ITChannel", "Alerts");

        assertEquals(List.of("mmadmin", "mmanalyst"), names(mm.getParticipants()));
        assertEquals(List.of("mmanalyst"), mm.filterParticipantsOnType(List.of("mmadmin", "mmanalyst"), "Approvers"));
        // When the group for a participant type is missing, the call throws with the expected
        // group name and the count found, here 0.
        ServiceException noGroup = assertThrows(ServiceException.class, () -> mm.filterParticipantsOnType(List.of("mmadmin"), "Assignees"));
        assertEquals("Expected one group mdlmgrlcassigneeusage, found 0.", noGroup.getMessage());
        assertEquals(List.of("Alerts"), names(mm.getChannels()));
        // The expected list leaves out the approver group, whose only member is mmanalyst, and
        // ends with mdlmgradvusers, which is reached through mdlmgrusers.
        assertEquals(List.of("mdlmgrlcparticipantusage", "mdlmgrusers", "mdlmgradvusers"), names(mm.getAllGroups()));
        assertEquals("mdlmgradvusers", mm.getMMUserRole());
        assertEquals(List.of("Publish Models", "Set Champion Model", "Manage Projects"), mm.getMMUserCapabilities("Model Manager"));
    }

    /** A version with two models (test tables TEST_A and TEST_B) and a task and a report folder. */
    static ProjectTree tree(AnalyticalModelInterface[] models) throws Exception {
        ProjectTree t = ProjectTree.build();
        for (int i = 0; i < models.length; i++) {
            models[i] = t.model("Model " + i, Map.of("Algorithm", i == 0 ? "Tree" : "Regression"));
            ((MMObject) models[i]).set("DefaultTestTable", "WORKLIB.TEST_" + (char) ('A' + i) + ":sas-library");
        }
        return t;
    }

    /**
     * The task reads CUSTOMERS from the library and writes back to it, with both data sets
     * resolved through the metadata server. Only a mapped task maps EM_SCORE to P_BAD, and without
     * that mapping execute refuses the task.
     */
    static ScoringTaskInterface scoringTask(ProjectTree t, AnalyticalModelInterface model, boolean mapped) throws Exception {
        ScoringTaskInterface task = repo.createScoringTask("Score " + mapped, "", t.tasks(), true);
        MMObject o = (MMObject) task;
        o.set("ModelId", model.getGUID());
        o.set("ExecutionType", "PRODUCTION");
        o.set("InputLibraryName", LIB);
        o.set("InputDSName", "CUSTOMERS");
        o.set("OutputLibraryName", LIB);
        o.set("OutputDSName", "CUSTOMERS");
        o.set("OutputDBTableName", "SCORED");
        o.set("InputDSFromMetadataServer", "true");
        o.set("OutputDSFromMetadataServer", "true");
        if (mapped) {
            o.set("outmap.EM_SCORE", "P_BAD");
        }
        return task;
    }

    @Test
    void runsScoringTaskJobCodeAndLogAndRefusesUnmappedTask() throws Exception {
        AnalyticalModelInterface[] models = new AnalyticalModelInterface[1];
        ProjectTree t = tree(models);
        ScoringTaskInterface task = scoringTask(t, models[0], true);
        // With a PMML model too, whose score code is translated from its PMML first and included in the data step.
        String pmml = repo.addPMMLModel(MMRepositoryImplTest.pmml(), t.models(), "PMML", "").getModelUrl();
        ((MMObject) task).set("ModelId", models[0].getGUID() + "," + ((AnalyticalModelInterface) repo.getObject(pmml)).getGUID());
        ExecutionResultsImpl results = mm.execute(task);
        assertTrue(results.getSASLog().contains("libname CRED BASE \"/data/credit\";"), results.getSASLog());
        assertTrue(results.getSASLog().contains("%let _MM_OutputDS=CRED.CUSTOMERS;"));
        String code = ((MMObject) task).getText("taskCode.sas");
        assertTrue(code.contains("EM_SCORE = P_BAD;"), code);
        // The PMML model is second in the list, so its translated code goes to pscore1, and the
        // proc pscore step must come before the data step that includes it. No pscore0 is produced
        // because the first model has its own score.sas.
        assertTrue(code.indexOf("filename pmml url") < code.indexOf("filename pscore1 temp;\nproc pscore pmml=pmml file=pscore1;\nrun;\ndata "), code);
        assertTrue(code.contains("set &_MM_InputDS;\np_bad = 0.5; /* score.sas */\n%include pscore1;\n"), code);
        assertFalse(code.contains("pscore0"), code);
        assertEquals(results.getSASLog(), ((MMObject) task).getText("taskCode.log"));
        assertTrue(((MMObject) task).getHistory().toString().contains("The code of Score true was executed."));

        // The job code is generated without running it. Updating the job log then appends the task
        // logs to taskCode.log and writes each result line, newline-terminated, to taskCode.lst.
        MmJobDTO job = mm.getScoringJobCode(task);
        assertTrue(job.getSASCodes().get(0).contains("%let _MM_InputDS=CRED.CUSTOMERS;"), job.getSASCodes().get(0));
        MmJobStatus status = new MmJobStatus();
        StringList log = new StringList();
        log.getItem().add("NOTE: scored");
        status.getTaskLogs().add(log);
        StringList list = new StringList();
        list.getItem().add("Obs 1");
        status.getTaskResults().add(list);
        mm.updateScoringJobLog(task, status);
        assertTrue(((MMObject) task).getText("taskCode.log").contains("NOTE: scored"));
        assertEquals("Obs 1\n", ((MMObject) task).getText("taskCode.lst"));


        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> mm.execute(scoringTask(t, models[0], false)));
        assertEquals("The scoring task has no output mapping.", refused.getMessage());
    }

    @Test
    void runsReportingTaskAndAggregatedReportAndGivesReportBytes() throws Exception {
        AnalyticalModelInterface[] models = new AnalyticalModelInterface[2];
        ProjectTree t = tree(models);
        ReportInterface reports = (ReportInterface) t.version().getSubfolder("Reports");
        ReportTemplate interval = ReportTemplateManager.getInstance().getReportTemplates().stream()
            .filter(r -> r.getName().equals("IntervalTarget")).findFirst().orElseThrow();
        // The parameters name the data as "library name.table". The log must show that name turned
        // into the libref form CRED.CUSTOMERS inside %str().
        ReportingTaskInterface report = repo.createReportingTask("Interval", "", reports, interval, List.of(models[0]), null, "PDF",
            Map.of("_MM_Data", LIB + ".CUSTOMERS", "_MM_Target", "AGE"));
        ExecutionResultsImpl results = mm.execute(report);
        String log = results.getSASLog();
        assertTrue(log.contains("%let _MM_Data=%str(CRED.CUSTOMERS);") && log.contains("%let _MM_Target=%str(AGE);"), log);
        // These sample settings are not among the given parameters; the test expects exactly these
        // values in the log.
        assertTrue(log.contains("%let _MM_SampleSize = 1000;") && log.contains("%let _MM_SampleSeed = 12345;"), log);
        // A single report takes its dashboard and code folders from the configuration, as an aggregated one does.
        Configuration conf = AppContext.bean("configuration", Configuration.class);
        assertTrue(log.contains("%let _MM_DashboardDir=%str(" + conf.getDashboardWorkDir() + ");")
            && log.contains("%include \"" + conf.getTemplateCodeDirectory().getAbsolutePath() + "/IntervalTarget.sas\";"), log);
        assertEquals(log, ((MMObject) report).getText("taskCode.log"));

        // An ad hoc report of both models: each model gets its own test table.
        AdHocReport adHoc = (AdHocReport) repo.createAdHocReportingTask("Ad hoc", "", reports);
        // With two models in ModelId, the ad hoc report sets _MM_TestDS once per model, each from
        // that model's DefaultTestTable.
        adHoc.set("ModelId", models[0].getGUID() + "," + models[1].getGUID());
        String adHocLog = mm.execute(adHoc).getSASLog();
        assertTrue(adHocLog.contains("%let _MM_TestDS=WORKLIB.TEST_A;") && adHocLog.contains("%let _MM_TestDS=WORKLIB.TEST_B;"), adHocLog);

        // The aggregated report runs its one part with the IntervalTarget template for the second
        // model; the log must show that template's label, its code include and in_num=1.
        AggregatedReportInterface aggregated = (AggregatedReportInterface) repo.createNamedObject("All", "", reports, "AggregatedReport");
        MMObject part = (MMObject) repo.createNamedObject("Part", "", aggregated, "ReportingTask");
        part.set("Template", "IntervalTarget");
        part.set("ModelId", models[1].getGUID());
        String all = mm.execute(aggregated).getSASLog();
        assertTrue(all.contains("ods proclabel \"Interval Target\";"), all);
        assertTrue(all.contains("SASCode/IntervalTarget.sas\";") && all.contains("(in_num=1)"), all);
        assertEquals(all, ((MMObject) aggregated).getText("taskCode.log"));
        ((MMObject) ((MMObject) aggregated).addNewItem("Output", "Folder")).writeFile("aggregated.pdf", new byte[] {3}, true);
        assertArrayEquals(new byte[] {3}, mm.getReportBytes(aggregated.getEntityURL()).get("All.pdf"));
        adHoc.writeFile("report.html", new byte[] {4}, true);
        adHoc.set("ReportFileName", "report.html");
        assertArrayEquals(new byte[] {4}, mm.getReportBytes(adHoc.getEntityURL()).get("report.zip"));
        ((MMObject) repo.getRootFolder()).writeFile("DashboardReports.zip", new byte[] {5}, true);
        assertArrayEquals(new byte[] {5}, mm.getReportBytes("DashboardReports").get("DashboardReports.zip"));
        ((MMObject) report).writeFile("report.pdf", new byte[] {1, 2}, true);
        assertArrayEquals(new byte[] {1, 2}, mm.getReportBytes(((MMObject) report).getEntityURL()).get("Interval.pdf"));
    }

    @Test
    void readsTablesAndLibrariesOfDataSources() throws Exception {
        MMPhysicalTableInterface table = mm.getPhysicalTableInterface(LIB + ".CUSTOMERS");
        assertEquals("CRED.CUSTOMERS", table.getLibrefDotTable());
        // An unknown table in a known library gives an InformationException with its message,
        // whereas an unknown library below gives a ServiceException.
        InformationException missing = assertThrows(InformationException.class, () -> mm.getPhysicalTableInterface(LIB + ".NONE"));
        assertEquals("The physical table Credit Lib.NONE was not found.", missing.getMessage());
        assertThrows(ServiceException.class, () -> mm.getSASLibraryInterface("Other Lib.T"));
        assertEquals("CRED", mm.getSASLibraryInterface(LIB + ".CUSTOMERS").getLibref());
        assertEquals("CRED", mm.getLibref(LIB + ".CUSTOMERS"));
        String libname = "libname CRED BASE \"/data/credit\";";
        assertEquals(libname, mm.getLibrefStatement(LIB + ".CUSTOMERS"));
        // A "libref.table:sas-library" reference yields its libref directly, without a metadata
        // library.
        assertEquals("WORKLIB", mm.getLibref("WORKLIB.CARS:sas-library"));
        PhysicalTableInterface metadataTable = (PhysicalTableInterface) mm.getObjectByID(customers.getId());
        assertArrayEquals(new String[] {libname, "CRED.CUSTOMERS"}, mm.getPhysicalTableData(metadataTable));
        // The macro code is a newline, then the libname statement, then the two assignments named
        // by the last two arguments, each ending in a newline.
        assertEquals("\n" + libname + "\n%let _MM_InputDS=CRED.CUSTOMERS;\n%let _MM_InputLib=CRED;\n",
            mm.generateDataMacroCode(LIB + ".CUSTOMERS", "_MM_InputDS", "_MM_InputLib"));
        // A library over a database schema names the schema's tables.
        StoredObject sales = obj(md.getFoundationId(), "SASLibrary", "Sales Lib");
        sales.set("Libref", "SALES");
        StoredObject schema = obj(md.getFoundationId(), "DatabaseSchema", "sales");
        sales.associate("UsingPackages", schema);
        obj(md.getFoundationId(), "PhysicalTable", "ORDERS").associate("TablePackage", schema);
        assertEquals("SALES.ORDERS", mm.getPhysicalTableInterface("Sales Lib.ORDERS").getLibrefDotTable());

        // A table of a library that the metadata server does not know: its columns from the workspace's database.
        MMPhysicalTableInterface local = mm.getPhysicalTableInterface("sas:WORKLIB.CARS:sas-library");
        assertEquals("WORKLIB.CARS", local.getLibrefDotTable());
        List<String> columns = new ArrayList<>();
        for (ColumnDTO c : ((LocalPhysicalTable) local).getColumns()) {
            columns.add(c.getName() + " " + c.getSasColumnType());
        }
        // VARCHAR columns report type C and DOUBLE columns report type N.
        assertEquals(List.of("MAKE C", "PRICE N"), columns);

        // AGE was stored as DOUBLE, so its values come back as 34.0 and 51.0.
        assertEquals(List.of(List.of(34.0, "NORTH"), List.of(51.0, "SOUTH")), rows(mm.readTableInLibrary(LIB + ".CUSTOMERS")));
        // Called for its effect on the static map returned by getLibraryTableInfo, which is keyed
        // by libref.
        mm.getAvailableLibaryInfoByCode("libname CRED;");
        assertEquals(List.of("CUSTOMERS"), RemoteModelManagementImpl.getLibraryTableInfo().get("CRED"));
        assertEquals(List.of("CUSTOMERS"), List.copyOf(mm.getDataModelsFromDynamicLib("libname CRED;", "CRED", "cust").keySet()));

        AnalyticalModelInterface[] models = new AnalyticalModelInterface[1];
        ScoringTaskInterface task = scoringTask(tree(models), models[0], true);
        // Element 1 of the table data is the output database table name given to the task.
        assertEquals("SCORED", mm.getScoringTaskTableData(task)[1]);
        ContentInterface scores = ((MMObject) task).addTextFile(new ReaderAdapter(new StringReader("x")), "scores.sas7bdat", true);
        // The stored data set is opened under the libref SMMData, with its file name minus the
        // extension as the member; element 0 is the code that assigns that libref.
        String[] dataset = mm.openSasDataset(scores);
        assertEquals("SMMData.scores", dataset[1]);
        assertTrue(dataset[0].contains("SMMData"), dataset[0]);
    }

    @Test
    void dataReadsDestroyTheWorkspaceSessionsTheyOpen() throws Exception {
        WorkspaceFactoryServiceInterface factory = mm.getWorkSpaceFactoryService();
        int[] open = {0};
        // Counts live sessions: the count goes up on each session created through this factory and
        // down on each destroy call on the proxy. A count of 0 after each read means the read
        // destroyed every session it opened.
        WorkspaceFactoryServiceInterface counting = name -> {
            WorkspaceServiceInterface session = factory.newWorkspaceByLogicalName(name);
            open[0]++;
            // Every call is forwarded to the real session through m.invoke. Inside the lambda,
            // getClass() is the test class, whose loader supplies the proxy.
            return (WorkspaceServiceInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WorkspaceServiceInterface.class},
                (p, m, a) -> {
                    open[0] -= m.getName().equals("destroy") ? 1 : 0;
                    return m.invoke(session, a);
                });
        };
        // The wrapping factory is set on the bean and, separately, on the local table, because the
        // table opens its own sessions. The original factory is restored in finally.
        mm.setWorkSpaceFactoryService(counting);
        try {
            LocalPhysicalTable local = (LocalPhysicalTable) mm.getPhysicalTableInterface("sas:WORKLIB.CARS:sas-library");
            local.setWorkSpaceFactoryService(counting);
            assertEquals(2, local.getColumns().size());
            assertEquals(0, open[0]);
            assertEquals(2, mm.readTableInLibrary(LIB + ".CUSTOMERS").getNumRows());
            assertEquals(0, open[0]);
            assertEquals(1, mm.getDataModelsFromDynamicLib("libname CRED;", "CRED", "cust").size());
            assertEquals(0, open[0]);
        } finally {
            mm.setWorkSpaceFactoryService(factory);
        }
    }

    /**
     * Copies the model's cells row by row into nested lists, so a whole table can be compared with
     * one assertEquals.
     */
    static List<List<Object>> rows(com.ralnoro.analytics.modelmanager.metadata.MMDataModel model) {
        List<List<Object>> rows = new ArrayList<>();
        for (int r = 0; r < model.getNumRows(); r++) {
            List<Object> row = new ArrayList<>();
            for (int c = 0; c < model.getNumVars(); c++) {
                row.add(model.getValueAt(r, c));
            }
            rows.add(row);
        }
        return rows;
    }

    @Test
    void findsAndCreatesObjectsAndMiningResults() throws Exception {
        AnalyticalModelInterface[] models = new AnalyticalModelInterface[1];
        ProjectTree t = tree(models);
        assertEquals("CUSTOMERS", mm.getObjectByID(customers.getId()).getName());
        // An id that matches no object throws a RuntimeException; no null is returned.
        assertThrows(RuntimeException.class, () -> mm.getObjectByID("A5000001.NONE"));
        assertEquals("Credit", mm.getObject(t.project().getEntityURL()).getName());
        assertEquals("Model 0", mm.getOBjectByUUID(models[0].getGUID()).getName());
        // Of the objects under the version, only the one model has the type AnalyticalModel.
        assertEquals(List.of("Model 0"), names(mm.getObjectByType(t.version().getEntityURL(), "AnalyticalModel")));
        assertEquals("AGE", mm.createOMRObject("AGE", "Column").getName());
        PhysicalTableInterface table = (PhysicalTableInterface) mm.createOMRObject("SCORES", "PhysicalTable");
        // Creating a PhysicalTable also sets its table attributes' SasTableName to the given name.
        assertEquals("SCORES", table.getPhysicalTableAttributes().getSasTableName());
        assertEquals("Notes", mm.createOMRObject("Notes", "Document").getName());

        FolderInterface folder = (FolderInterface) new OMIRepository(md, md.getRepositoryId("Models")).getRootFolder().addNewItem("EM", "Folder");
        MetadataInterface tree = folder.addNewItem("Tree", "MiningResult");
        // Checks for a mining result by name within the folder path.
        assertTrue(mm.miningResultExist("Tree", folder.getPathUrl().toString()));
        assertFalse(mm.miningResultExist("Forest", folder.getPathUrl().toString()));
        assertEquals("Tree", mm.getExistingMiningModel(tree.getPathUrl().toString()).getName());
        // Groups are added directly through the model repository. The new group is expected last
        // in the returned array.
        ModelRepositoryImplTest.addModelGroup(ModelRepositoryImplTest.open("Models", ModelRepositoryImplTest.password), "Credit");
        EMModelGroup[] groups = mm.getExistingModelGroups(mm.getEMRepositoryDefs()[0]);
        assertEquals("Credit", groups[groups.length - 1].getName());
        // No repository definition: the foundation repository's groups.
        ModelRepositoryImplTest.addModelGroup(ModelRepositoryImplTest.open("Foundation", ModelRepositoryImplTest.password), "Scores");
        // With no repository definition given, the groups come from the foundation repository.
        groups = mm.getExistingModelGroups(null);
        assertEquals("Scores", groups[groups.length - 1].getName());
    }

    @Test
    void theRest() throws Exception {
        AnalyticalModelInterface[] models = new AnalyticalModelInterface[2];
        ProjectTree t = tree(models);
        ((MMObject) models[0]).set("Champion", "true");
        ExportedProject info = mm.getCurrentProjectModelInfo(t.project(), models[0], "F", "T");
        assertEquals("Credit", info.getPrjName());
        assertTrue(mm.getModelAlgorithms().containsAll(List.of("Tree", "Regression")));
        assertTrue(mm.loadFileFromAP("EPModelName.sas").contains("%macro _mm_ep_model_name;"));
        // A file the bean cannot find throws a ServiceException rather than returning empty text.
        assertThrows(ServiceException.class, () -> mm.loadFileFromAP("missing.sas"));
        // The expected result here is an empty in-database support list and no HPDA installation.
        assertEquals(List.of(), mm.getInDatabaseSupport());
        assertFalse(mm.isHPDAInstalled());
    }
}
