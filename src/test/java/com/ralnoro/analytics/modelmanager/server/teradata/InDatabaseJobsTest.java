/*
 * Runs the in-database jobs against a live PostgreSQL database through the Greenplum code path:
 * recording a published scoring function, checking function names, handing out daily prefix
 * counters, and the lookups of UDFUtilities. One static connection, db, is opened before all tests
 * and serves the setup and the checks. The classes under test work on their own connections, some
 * through the static UpdateService.con, which the tests close themselves. The schema is built once
 * at the start. Tests that commit rows others would see, or that change the counter table's rules,
 * rebuild it in a finally block. Results are compared as lists of rows, with each row's columns
 * joined by spaces.
 */
package com.ralnoro.analytics.modelmanager.server.teradata;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.client.ExportedModel;
import com.ralnoro.analytics.modelmanager.client.ExportedProject;
import com.ralnoro.analytics.modelmanager.dto.IndbInfoDTO;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.server.Configuration;
import com.ralnoro.analytics.modelmanager.server.RemoteModelManagementImpl;
import com.ralnoro.analytics.modelmanager.server.UnknownDatabaseExcpetion;
import com.ralnoro.analytics.modelmanager.server.teradata.errors.PublishUDFException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.analytics.modelmanager.metadata.folder.PublishedModelInterface;
import com.ralnoro.analytics.modelmanager.server.AppContext;
import com.ralnoro.analytics.modelmanager.server.ProjectTree;
import com.ralnoro.io.ReaderAdapter;
import com.ralnoro.svcs.config.client.ConfigurationService;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The in-database jobs on a real PostgreSQL server through their Greenplum path. The server comes
 * from the indb.* system properties, else from the settings file; .ci/run starts one.
 */
public class InDatabaseJobsTest {

    /**
     * Every job in this class gets the Greenplum database type, the path that runs on PostgreSQL.
     */
    static final String GP = SQLStatementDefinitions.dbGreenplum;

    /**
     * Score.xml content with the two variables AGE and REGION, which is why the recorded
     * signatures read (AGE,REGION).
     */
    static final String SCORE_XML = "<TABLE><VARIABLE><NAME>AGE</NAME><TYPE>N</TYPE></VARIABLE>"
            + "<VARIABLE><NAME>REGION</NAME><TYPE>C</TYPE></VARIABLE></TABLE>";

    /**
     * Set by loadSchema from the settings, as host:port, and passed to each job the tests build.
     */
    public static String server;
    public static String database;
    public static String user;
    public static String password;
    public static Connection db;

    /**
     * Every connection setting goes through the environmentProperties bean rather than straight to
     * System.getProperty.
     */
    static String setting(String key) {
        return AppContext.bean("environmentProperties", Properties.class).getProperty(key);
    }

    /** Connects to the server and gives the user a fresh schema of the tables the in-database jobs use. */
    @BeforeAll
    public static void loadSchema() throws Exception {
        server = setting("indb.host") + ":" + setting("indb.port");
        database = setting("indb.database");
        user = setting("indb.user");
        password = setting("indb.password");
        try {
            // Failing to connect ends the class with a message on how to start a server, instead
            // of each test failing on a null connection.
            db = DriverManager.getConnection("jdbc:postgresql://" + server + "/" + database, user, password);
        } catch (SQLException e) {
            fail("No PostgreSQL server for the in-database tests at " + server + ", database " + database + ", user "
                    + user + " (" + e.getMessage() + "). Start one as .ci/run does (see README) and pass it with -Dindb.*", e);
        }
        try (Statement st = db.createStatement(); InputStream schema = InDatabaseJobsTest.class.getResourceAsStream("/mdlmgr-indb-postgresql.sql")) {
            // Dropping the schema named after the user, with CASCADE, clears the tables and
            // functions of earlier runs before the SQL resource recreates them; enquoteIdentifier
            // with alwaysQuote true keeps the user name exactly as given.
            st.execute("DROP SCHEMA IF EXISTS " + st.enquoteIdentifier(user, true) + " CASCADE");
            st.execute(new String(schema.readAllBytes(), UTF_8));
        }
        // As Publisher does when no schema is given.
        UpdateService.setDBSchema(user);
    }

    @AfterAll
    public static void close() throws SQLException {
        // db stays null when the connection failed, so there is nothing to close then.
        if (db != null) {
            db.close();
        }
    }

    /** A published-model folder of the repository bean that holds the function's Score.xml. */
    static PublishedModelInterface publishedModelFolder() throws Exception {
        MMRepositoryInterface repository = AppContext.bean("repository", MMRepositoryInterface.class);
        // Each call makes a folder with a random name, so repeated publishes never reuse a folder.
        PublishedModelInterface folder = repository.createPublishModelFolder("Published " + UUID.randomUUID(), "", repository.getRootFolder());
        folder.addTextFile(new ReaderAdapter(new StringReader(SCORE_XML)), "Score.xml", true);
        return folder;
    }

    /**
     * Publishes one revision of the same project and model under the given function name; the
     * project's values come back in project_metadata, as the first test shows.
     */
    static void publish(String revision, String udfName) throws Exception {
        ExportedProject prj = new ExportedProject("Credit", "", "prj-1", "scored", "T", 100);
        prj.setExportedModel(new ExportedModel("mdl-1", "Tree", revision, "Version 1", "M", "classification", "tree", "train", "F", "T"));
        // postUDFProcess, given a published folder holding Score.xml, writes the project, model
        // and mapping rows that the tests then read.
        new UpdateService(udfName, prj, true, GP, user, password, database, server).postUDFProcess(GP, null, null, publishedModelFolder());
    }

    /**
     * Joins each row's values with single spaces; a SQL null shows as "null" because StringJoiner
     * adds that text for a null value, so a row (1.1, NULL) reads "1.1 null".
     */
    static List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<String>();
        try (Statement st = db.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringJoiner row = new StringJoiner(" ");
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    void recordsNewProjectThenSecondModelThenRollbackToEarlierChampion() throws Exception {
        String models = "select code_revision_no, udf_name, udf_signature, udf_protected, validation_passed from model_metadata order by id";
        String map = "select project_uuid, model_uuid, code_revision_no, champ_or_chal_model, model_enabled from project_model_info order by id";

        // The first publish makes a new project, one model row with its signature, and an enabled
        // mapping.
        publish("1.1", "mm_001_credit");
        assertEquals(List.of("prj-1 Credit scored T 100"),
                rows("select project_uuid, project_name, scoring_db_table_name, project_enabled, champion_score_pct from project_metadata"));
        assertEquals(List.of("1.1 mm_001_credit mm_001_credit(AGE,REGION) F T"), rows(models));
        assertEquals(List.of("prj-1 mdl-1 1.1 M T"), rows(map));

        // A new revision of the same model adds a model row and an enabled mapping, and the older
        // mapping is turned off.
        publish("1.2", "mm_002_credit");
        assertEquals(List.of("1.1 mm_001_credit mm_001_credit(AGE,REGION) F T", "1.2 mm_002_credit mm_002_credit(AGE,REGION) F T"), rows(models));
        assertEquals(List.of("prj-1 mdl-1 1.1 M F", "prj-1 mdl-1 1.2 M T"), rows(map));

        // Publishing an earlier revision again adds no row: the 1.1 row takes the new function
        // name and its mapping is enabled again, while 1.2 is turned off.
        publish("1.1", "mm_003_credit");
        assertEquals(List.of("1.1 mm_003_credit mm_003_credit(AGE,REGION) F T", "1.2 mm_002_credit mm_002_credit(AGE,REGION) F T"), rows(models));
        assertEquals(List.of("prj-1 mdl-1 1.1 M T", "prj-1 mdl-1 1.2 M F"), rows(map));
        // Only one project row got a last-updated time, no rollback errors were logged, and every
        // update_log message has type 10.
        assertEquals(1, rows("select id from project_metadata where last_updated is not null").size());
        assertEquals(List.of(), rows("select * from rollback_error_log"));
        assertEquals(List.of("10"), rows("select distinct msg_type from update_log"));
    }

    @Test
    void findsExistingFunctionNamesOneAndSeveral() throws Exception {
        try (Statement st = db.createStatement()) {
            st.execute("CREATE FUNCTION mm_007_churn() RETURNS integer LANGUAGE sql AS 'SELECT 1'");
            st.execute("CREATE FUNCTION mm_008_churn() RETURNS integer LANGUAGE sql AS 'SELECT 1'");
        }
        ValidateUDFName valid = new ValidateUDFName(user, password, database, server, GP);
        try {
            // The check ignores case: MM_007_churn finds the function created as mm_007_churn.
            assertTrue(valid.doValidation("MM_007_churn", GP, user));
            assertFalse(valid.doValidation("mm_009_churn", GP, user));
            // The list in the form RemoteModelManagementImpl.validateUDFModelNames builds it.
            assertEquals("mm_007_churn,mm_008_churn", valid.doMultiModelValidation4UDF("'MM_007_churn','mm_009_it''s','mm_008_churn'", GP, user));
            // The multi-name check above takes single-quoted names with inner quotes doubled, and
            // joins the existing ones, in lower case and in input order, by commas; when none
            // exists it gives null rather than an empty string.
            assertNull(valid.doMultiModelValidation4UDF("'mm_009_churn'", GP, user));
        } finally {
            valid.close();
        }
    }

    @Test
    void countsFromOneOnTheFirstCallOfADayAndUpOnTheNext() throws Exception {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Yesterday's date with counter 41 means the first call today starts again from one.
        setCounter(41, today.minusDays(1));
        GetCounter counter = new GetCounter(user, password, database, server, GP);
        try {
            assertEquals("001", counter.run(GP));
            assertEquals("002", counter.run(GP));
            // The table now holds counter 2 and today's date, so the next call of the day counts
            // on from there.
            assertEquals(List.of("2 " + today), rows("select counter, daytimestamp from mdlmgr_counter"));
            setCounter(1233, today);
            // With 1233 already counted today, the test expects C34: the result stays three
            // characters once the count passes 999.
            assertEquals("C34", counter.run(GP));
        } finally {
            counter.close();
        }
    }

    /**
     * The update has no where clause, so every row of mdlmgr_counter takes these values.
     */
    static void setCounter(int counter, LocalDate day) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement("update mdlmgr_counter set counter = ?, daytimestamp = ?")) {
            ps.setInt(1, counter);
            ps.setObject(2, day);
            ps.executeUpdate();
        }
    }

    @Test
    void modelManagementValidatesNamesCountsAndListsSchemasWithTheSettingsDatabase() throws Exception {
        // The in-database settings of the program point at the test server.
        Map.of("App.indb.databaseservername", server, "App.indb.databasename", database, "App.indb.databaseuserid", user)
            .forEach(System::setProperty);
        // The configuration bean reads the system properties set just above, so its indb info
        // points at the test server.
        IndbInfoDTO indb = AppContext.bean("configuration", Configuration.class).getIndbInfo();
        String host = indb.getDatabaseServerName(), name = indb.getDatabaseName(), id = indb.getDatabaseUserId(), type = indb.getDatabaseType();
        RemoteModelManagementImpl mm = AppContext.bean("modelManagement", RemoteModelManagementImpl.class);

        assertTrue(mm.getDatabaseSchemaNames(id, password, name, host, type).contains(user));
        // A database that does not exist comes back as a ServiceException whose root cause is
        // UnknownDatabaseExcpetion.
        ServiceException noDatabase = assertThrows(ServiceException.class, () -> mm.getDatabaseSchemaNames(id, password, "nodb", host, type));
        assertInstanceOf(UnknownDatabaseExcpetion.class, noDatabase.getRootException());

        try (Statement st = db.createStatement()) {
            st.execute("CREATE FUNCTION mm_011_loans() RETURNS integer LANGUAGE sql AS 'SELECT 1'");
        }
        ProjectTree t = ProjectTree.build();
        ProjectInterface project = t.project();
        String modelId = t.model("Tree", Map.of()).getGUID();
        // Prefix and name join into the function name, so mm_011_ plus loans finds the function
        // made above and gives 2, while mm_012_loans is free and gives 0.
        assertEquals(2, mm.validateUDFName(project.getGUID(), modelId, true, "loans", "mm_011_", id, password, name, host, type));
        assertEquals(0, mm.validateUDFName(project.getGUID(), modelId, true, "loans", "mm_012_", id, password, name, host, type));
        // Each list position holds one model's prefix and name; the result maps an error key to
        // the names that already exist.
        assertEquals(Map.of("ValidateFunctionNameDuplicateError", "mm_011_loans"), mm.validateUDFModelNames(project.getGUID(),
            List.of(modelId, modelId), List.of("mm_011_", "mm_012_"), List.of("loans", "loans"), host, name, id, password, type));
        // With no existing name the map is empty rather than null.
        assertEquals(Map.of(), mm.validateUDFModelNames(project.getGUID(), List.of(modelId), List.of("mm_012_"), List.of("loans"), host, name, id, password, type));
        // Scoring functions only: no model name of the other mechanism is found on this database.
        assertEquals(0, mm.validateEPName("loans", id, password, name, host, type));
        assertEquals(Map.of(), mm.validateEPModelNames(List.of("loans"), host, name, id, password, type));

        setCounter(7, LocalDate.now(ZoneOffset.UTC).minusDays(1));
        // As with GetCounter, yesterday's date starts the count again at 001, and the list call
        // counts on from there.
        assertEquals("001", mm.getDBPrefixCounter(id, password, name, host, type));
        assertEquals(List.of("002", "003"), mm.getDatabasePrefixCounterList(host, name, id, password, type, 2));
        // Without the metadata counter the prefixes are random ones, not one repeated.
        System.setProperty("App.UseMetadatWhenPublishScoring", "false");
        // Reloading the configuration service makes it read the changed property; the finally
        // block clears it and reloads again, so later tests see the default.
        AppContext.bean("configurationService", ConfigurationService.class).reload();
        try {
            // Ten random prefixes with more than one distinct value show they are not one value
            // repeated.
            assertTrue(new HashSet<>(mm.getDatabasePrefixCounterList(host, name, id, password, type, 10)).size() > 1);
        } finally {
            System.clearProperty("App.UseMetadatWhenPublishScoring");
            AppContext.bean("configurationService", ConfigurationService.class).reload();
        }
        ProjectTree.removeAll();
    }

    // Records of projects whose values hold quotes; counters under transient failures and concurrent calls.

    static ExportedProject quoted(String revision) {
        // Single quotes in the project, model and version names and in the revisions check that
        // the records keep the quotes when they are written.
        ExportedProject prj = new ExportedProject("Lender's Credit", "", "prj-2", "scored", "T", 100);
        prj.setExportedModel(new ExportedModel("mdl-2", "Jane's Tree", revision, "Jane's version", "M", "classification", "tree", "train", "F", "T"));
        return prj;
    }

    /** Gives the next tests a fresh schema again. */
    static void reloadSchema() throws Exception {
        // close followed by loadSchema reconnects, then drops and rebuilds the schema, clearing
        // committed rows and any added functions or policies.
        close();
        loadSchema();
    }

    @Test
    void recordsProjectsAndModelsWhoseNamesAndRevisionsHoldQuotes() throws Exception {
        String models = "select code_revision_no, model_name, version_name, udf_name, udf_protected from model_metadata order by id";
        try {
            // Three publishes, revisions 1.1, 1.2 and then 1.1 again; the last reuses the 1.1 row,
            // as in the first test.
            for (String[] publish : new String[][] {{"Jane's 1.1", "mm_021_credit"}, {"Jane's 1.2", "mm_022_credit"}, {"Jane's 1.1", "mm_023_credit"}}) {
                new UpdateService(publish[1], quoted(publish[0]), true, GP, user, password, database, server).postUDFProcess(GP, null, null, publishedModelFolder());
            }
            assertEquals(List.of("Lender's Credit"), rows("select project_name from project_metadata"));
            assertEquals(List.of("Jane's 1.1 T", "Jane's 1.2 F"), rows("select code_revision_no, model_enabled from project_model_info order by id"));
            assertEquals(List.of("Jane's 1.1 Jane's Tree Jane's version mm_023_credit F", "Jane's 1.2 Jane's Tree Jane's version mm_022_credit F"), rows(models));

            // The existing model's refresh, then the two updates of its function.
            ExportedProject prj = quoted("Jane's 1.2");
            // The service is only constructed here; the test then relies on UpdateService.con,
            // which the finally block closes.
            new UpdateService("mm_024_credit", prj, true, GP, user, password, database, server);
            try {
                // The load for revision 1.2 refreshes the existing second model row, so only its
                // function name changes to mm_024_credit.
                FastLoadProductionMetaData load = new FastLoadProductionMetaData(prj, true, "mm_024_credit", "mm_024_credit(AGE)", false, true, GP);
                assertTrue(load.returnCode());
                assertEquals("Jane's 1.2 Jane's Tree Jane's version mm_024_credit F", rows(models).get(1));
                // updateModel and updateProtectedFlag each rewrite the function name of the same
                // row; only the second sets the protected flag to T.
                load.updateModel(prj, "mm_025_credit", "mm_025_credit(AGE)", null, GP);
                assertEquals("Jane's 1.2 Jane's Tree Jane's version mm_025_credit F", rows(models).get(1));
                load.updateProtectedFlag(prj, "mm_026_credit", "mm_026_credit(AGE)", "T", GP);
                assertEquals("Jane's 1.2 Jane's Tree Jane's version mm_026_credit T", rows(models).get(1));
            } finally {
                UpdateService.con.close();
            }
            assertEquals(List.of(), rows("select * from rollback_error_log"));
        } finally {
            reloadSchema();
        }
    }

    @Test
    void failsACallWhoseDateCheckOrIncrementFailsTwiceAndHandsOutNoNumberTwice() throws Exception {
        // Today's date with counter 5, so a call that succeeds gives 006.
        setCounter(5, LocalDate.now(ZoneOffset.UTC));
        // Each policy makes its statement fail twice with a serialization failure once its sequence is set back to 1.
        try (Statement st = db.createStatement()) {
            // The sequences start at 3, so busy returns true and the policies let statements
            // through. After setval(..., 1, false), nextval gives 1 and then 2, which raise two
            // serialization failures, and then 3, which passes again. FORCE makes the policies
            // apply to the table's owner too.
            st.execute("CREATE SEQUENCE reads START 3; CREATE SEQUENCE writes START 3;"
                    + "CREATE FUNCTION busy(tries regclass) RETURNS boolean LANGUAGE plpgsql AS $$ BEGIN"
                    + " IF nextval(tries) <= 2 THEN RAISE EXCEPTION 'busy' USING ERRCODE = 'serialization_failure'; END IF; RETURN true; END $$;"
                    + "CREATE POLICY reads ON mdlmgr_counter FOR SELECT USING (busy('reads'));"
                    + "CREATE POLICY writes ON mdlmgr_counter FOR UPDATE USING (busy('writes'));"
                    + "ALTER TABLE mdlmgr_counter ENABLE ROW LEVEL SECURITY, FORCE ROW LEVEL SECURITY");
            // autosave keeps the transaction usable after a failed statement, as the other databases do, so the retry runs.
            GetCounter counter = new GetCounter(user, password, database + "?autosave=always", server, GP);
            try {
                st.execute("SELECT setval('reads', 1, false)");
                // Two failed date checks in a row fail the whole call with SQLException.
                assertThrows(SQLException.class, () -> counter.run(GP));
                st.execute("SELECT setval('writes', 1, false)");
                // Two failed increments do the same.
                assertThrows(SQLException.class, () -> counter.run(GP));
                // Neither failed call used up a number, so the next is 006, one past the 5 set
                // above.
                assertEquals("006", counter.run(GP));
            } finally {
                counter.close();
            }
        } finally {
            reloadSchema();
        }
    }

    @Test
    void countsOnForTwoFirstCallsOfADayAtOnce() throws Exception {
        // Yesterday's date, so both calls below see a first call of the day.
        setCounter(9, LocalDate.now(ZoneOffset.UTC).minusDays(1));
        GetCounter first = new GetCounter(user, password, database, server, GP), second = new GetCounter(user, password, database, server, GP);
        ExecutorService calls = Executors.newFixedThreadPool(2);
        try (Connection lock = DriverManager.getConnection("jdbc:postgresql://" + server + "/" + database, user, password); Statement st = lock.createStatement()) {
            // Holding the counter row lets both calls check the date before either of them updates it.
            lock.setAutoCommit(false);
            // Updating the row without committing holds its row lock, so both calls below block
            // when they reach the row.
            st.execute("update mdlmgr_counter set counter = counter");
            Future<String> one = calls.submit(() -> first.run(GP)), two = calls.submit(() -> second.run(GP));
            // Waits in 50 ms steps, up to 200 times or about 10 seconds, until two sessions wait
            // on a lock, so both calls are blocked before the rollback releases them.
            for (int i = 0; i < 200 && rows("select pid from pg_stat_activity where wait_event_type = 'Lock'").size() < 2; i++) {
                Thread.sleep(50);
            }
            lock.rollback();
            // The order is not fixed, so the results are compared as a set: one call starts again
            // at 001 and the other counts on to 002, rather than both giving 001.
            assertEquals(new HashSet<>(List.of("001", "002")), new HashSet<>(List.of(one.get(), two.get())));
        } finally {
            calls.shutdown();
            first.close();
            second.close();
        }
    }

    // UDFUtilities: dropping a function, lookups whose query fails, the statements they close, the signature's score file.

    @Test
    void dropsAFunctionByName() throws Exception {
        try (Statement st = db.createStatement()) {
            st.execute("CREATE FUNCTION mm_013_drop() RETURNS integer LANGUAGE sql AS 'SELECT 1'");
        }
        // Only constructed, so that UDFUtilities has UpdateService.con to work on; the test closes
        // that connection itself.
        new UpdateService("mm_013_drop", null, true, GP, user, password, database, server);
        try {
            // Drops the function; the pg_proc query below shows it is gone.
            UDFUtilities.dropUDF("mm_013_drop", GP);
        } finally {
            UpdateService.con.close();
        }
        assertEquals(List.of(), rows("select proname from pg_proc where proname = 'mm_013_drop'"));
    }

    @Test
    void lookupsFindNothingWhenTheirQueryFails() throws Exception {
        new UpdateService("mm_014_credit", null, true, GP, user, password, database, server);
        // Closing the connection first makes every lookup's query fail; each then reports nothing
        // found, as false or null, instead of throwing.
        UpdateService.con.close();
        assertFalse(UDFUtilities.check4DuplicateModels("mdl-1", "1.1", GP));
        assertFalse(UDFUtilities.check4DuplicateModelIsInActive("mdl-1", "1.1", GP));
        assertFalse(UDFUtilities.check4DuplicateProject("prj-1", GP));
        assertNull(UDFUtilities.getCurrentModelUDFName("prj-1", "M", GP));
    }

    @Test
    void currentModelUdfNameClosesItsStatementsFoundOrNot() throws Exception {
        new UpdateService("mm_015_credit", null, true, GP, user, password, database, server);
        Connection con = UpdateService.con;
        try {
            // Left uncommitted, so the rows are seen on this connection alone and go at the rollback.
            try (Statement st = con.createStatement()) {
                // prj-15 gets an enabled M mapping to revision 1.1 of mdl-15, whose model row
                // names mm_015_credit.
                st.execute("insert into project_model_info(project_uuid, model_uuid, code_revision_no, champ_or_chal_model, model_enabled) values ('prj-15', 'mdl-15', '1.1', 'M', 'T')");
                st.execute("insert into model_metadata(model_uuid, code_revision_no, udf_name) values ('mdl-15', '1.1', 'mm_015_credit')");
            }
            // From here on each statement made on the connection is kept, so its closed state can
            // be checked after the lookups.
            List<Statement> made = keepStatements();
            assertEquals("mm_015_credit", UDFUtilities.getCurrentModelUDFName("prj-15", "M", GP));
            // prj-16 has no mapping, so the lookup gives null.
            assertNull(UDFUtilities.getCurrentModelUDFName("prj-16", "M", GP));
            List<Boolean> closed = new ArrayList<Boolean>();
            for (Statement st : made) {
                closed.add(st.isClosed());
            }
            // The two lookups made three statements in all, and each was closed whether or not a
            // name was found.
            assertEquals(List.of(true, true, true), closed);
        } finally {
            // Rolling back removes the two inserted rows, which were never committed.
            con.rollback();
            con.close();
        }
    }

    /** Puts a connection before UpdateService.con that keeps each statement made on it. */
    static List<Statement> keepStatements() {
        // The real connection is captured before the static field is replaced by the proxy.
        Connection con = UpdateService.con;
        List<Statement> made = new ArrayList<Statement>();
        UpdateService.con = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
            try {
                // Each call is passed on to the real connection, and results that are statements,
                // prepared ones included, are kept in the order they were made.
                Object result = method.invoke(con, args);
                if (result instanceof Statement) {
                    made.add((Statement) result);
                }
                return result;
            } catch (InvocationTargetException e) {
                // Rethrows the real connection's own exception instead of the reflective wrapper,
                // so callers see the SQLException itself.
                throw e.getCause();
            }
        });
        return made;
    }

    @Test
    void signatureIsRefusedWithoutTheScoreFile() throws Exception {
        MMRepositoryInterface repository = AppContext.bean("repository", MMRepositoryInterface.class);
        PublishedModelInterface folder = repository.createPublishModelFolder("Published " + UUID.randomUUID(), "", repository.getRootFolder());
        // The folder is new and holds no Score.xml, so publishing the signature fails with
        // PublishUDFException.
        assertThrows(PublishUDFException.class, () -> UDFUtilities.publishUDFSignature("mm_016_credit", GP, null, null, true, folder));
    }
}
