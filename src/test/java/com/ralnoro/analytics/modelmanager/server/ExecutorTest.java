/*
 * Tests the executor bean on code runs and on paged reads of a database table. The @BeforeAll step
 * fills a table through JDBC at the URL the environment properties give. The tests then check the
 * returned log, whether the session is kept or closed, batch runs, error flags and pages of rows.
 * Error handling is tested on executors from wiredWith, which answers every workspace and
 * language-service call through a dynamic proxy driven by a handler.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.metadata.MMDataModel;
import com.ralnoro.analytics.modelmanager.score.ExecutionResultsImpl;
import com.ralnoro.analytics.modelmanager.score.LogList;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.saslog.client.types.LineTypeEnum;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.LinesResponseType;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Code execution and data reading through the executor bean as the context wires it. */
class ExecutorTest {

    /**
     * Taken once from the shared context; wiredWith copies its configuration so that proxy-backed
     * executors run with the same settings.
     */
    static final Executor executor = AppContext.bean("executor", Executor.class);

    @BeforeAll
    static void start() throws Exception {
        String url = AppContext.bean("environmentProperties", Properties.class).getProperty("workspace.data.url");
        // try-with-resources closes both the statement and the connection. The schema create
        // tolerates an existing schema, but the table create has no such clause.
        try (Connection conn = DriverManager.getConnection(url); Statement st = conn.createStatement()) {
            st.execute("create schema if not exists mylib");
            st.execute("create table mylib.cars(name varchar(20), price double)");
            for (int i = 1; i <= 5; i++) {
                // Inserts rows carN priced N*1000 for N from 1 to 5, for example car2 at 2000.0
                // and car3 at 3000.0, which the paging test relies on.
                st.execute("insert into mylib.cars values('car" + i + "', " + i * 1000 + ")");
            }
        }
    }

    @Test
    void executeReturnsTheLogWithThePasswordMaskedAndClosesTheSession() throws Exception {
        ExecutionResultsImpl results = executor.execute("data a;\nrun;", true);

        String log = results.getSASLog();
        // The log must hold the submitted code and the %let lines the executor adds for the user.
        // The password line must be masked with eight X characters, and the real password must not
        // appear anywhere in the log.
        assertTrue(log.contains("data a;") && log.contains("run;") && log.contains("%let _MM_User=%nrstr(mmadmin);"), log);
        assertTrue(log.contains("%let _MM_Password=XXXXXXXX;") && !log.contains("mmadmin1"), log);
        assertTrue(log.contains("options validvarname='any';"), log);
        assertFalse(results.hasSASError() || results.hasWorkspaceError());
        // execute is expected to close its session before returning, so the results no longer hold
        // a workspace service.
        assertNull(results.getWorkspaceService());
    }

    @Test
    void executeWithSessionKeepsTheSessionOpenUntilClosed() throws Exception {
        // executeWithSession leaves both services set, and only closeSession clears them, so
        // callers must close the session themselves.
        ExecutionResultsImpl results = executor.executeWithSession("proc print; run;", false);

        assertTrue(results.getSASLog().contains("proc print; run;"));
        assertNotNull(results.getWorkspaceService());
        assertNotNull(results.getLanguageService());
        results.closeSession();
        assertNull(results.getWorkspaceService());
        assertNull(results.getLanguageService());
    }

    @Test
    void batchModeStartsItsServiceWhenMissingAndGivesEachRunItsOwnLog() throws Exception {
        // closeBatchService runs in finally so that a failing assertion still stops the batch
        // service before other tests run.
        try {
            ExecutionResultsImpl first = executor.executeInBatchMode("data first; run;");
            ExecutionResultsImpl second = executor.executeInBatchMode("data second; run;");

            assertTrue(first.getSASLog().contains("data first;"));
            // The second log lacks the first run's code, so each batch run's log starts fresh.
            assertTrue(second.getSASLog().contains("data second;") && !second.getSASLog().contains("data first;"));
            assertFalse(second.hasWorkspaceError());
        } finally {
            executor.closeBatchService();
        }
    }

    @Test
    void errorFlagsFollowTheEngineLogAndWorkspaceFailures() throws Exception {
        // The handler returns the proxy itself for getLanguageService, so one object serves both
        // interfaces. flushLogLines returns one line typed ERROR, flushListLines returns an empty
        // response, and every other method returns null.
        Executor failing = wiredWith((p, m, a) -> switch (m.getName()) {
            case "getLanguageService" -> p;
            case "flushLogLines" -> lines("ERROR: Libref MYLIB is not assigned.", LineTypeEnum.ERROR);
            case "flushListLines" -> new LinesResponseType();
            default -> null;
        });
        ExecutionResultsImpl results = failing.execute("data a; set mylib.none; run;", true);
        assertTrue(results.hasSASError());
        assertFalse(results.hasWorkspaceError());

        // Every call throws here, so the failure comes from the workspace and not from the log,
        // and only the workspace flag is expected to be set.
        Executor broken = wiredWith((p, m, a) -> { throw new IllegalStateException("no server"); });
        results = broken.execute("data a; run;", true);
        assertTrue(results.hasWorkspaceError());
        assertFalse(results.hasSASError());
    }

    @Test
    void logErrorsAreErrorLinesOrPublishErrorsWhenLineTypesAreGiven() {
        // A line typed NOTE is not an error, while a NORMAL line starting with EP_PUBERR= counts
        // as one when line types are present.
        assertFalse(new LogList(lines("NOTE: done.", LineTypeEnum.NOTE)).containsErrors());
        assertTrue(new LogList(lines("EP_PUBERR=Publishing failed.", LineTypeEnum.NORMAL)).containsErrors());
        LinesResponseType untyped = lines("EP_PUBERR=Publishing failed.", LineTypeEnum.NORMAL);
        // Clearing the types leaves the same text without a type, and it is then not treated as an
        // error.
        untyped.getLineTypes().getLineType().clear();
        assertFalse(new LogList(untyped).containsErrors());
    }

    @Test
    void readsAPageOfRowsOfALibraryTable() throws Exception {
        // After the library statement come the start row, the row count and a formatting flag.
        // Start 1 and count 2 give the second and third rows, car2 and car3, so column 1 of the
        // second page row is 3000.0. The total row count still reports all 5 rows.
        MMDataModel page = executor.queryFromLocalDataSetReturnSgDataModel(
                "select * from mylib.cars", "cars", "libname mylib;", 1, 2, false);

        assertEquals(2, page.getNumVars());
        assertEquals("NAME", page.getVarName(0));
        assertEquals("Character Variable", page.getVarType(0));
        assertEquals("Numeric Variable", page.getVarType(1));
        assertEquals(2, page.getNumRows());
        assertEquals("car2", page.getValueAt(0, 0));
        assertEquals(3000.0, page.getValueAt(1, 1));
        assertEquals(5, page.getTotalRowCount());

        MMDataModel formatted = executor.queryFromLocalDataSetReturnSgDataModel(
                "select * from mylib.cars where price > 2000", "cars", "libname mylib;", 0, -1, true);
        assertEquals(3, formatted.getNumRows());

        // Starting at row 3 of three matching rows gives no rows, but the page still carries both
        // columns.
        MMDataModel beyond = executor.queryFromLocalDataSetReturnSgDataModel(
                "select * from mylib.cars where price > 2000", "cars", "libname mylib;", 3, 2, false);
        assertEquals(0, beyond.getNumRows());
        assertEquals(2, beyond.getNumVars());

        // A missing table surfaces as an SQLException with a fixed message.
        SQLException missing = assertThrows(SQLException.class, () -> executor.queryFromLocalDataSetReturnSgDataModel(
                "select * from mylib.trucks", "trucks", "libname mylib;", 0, -1, false));
        assertEquals("The data could not be read.", missing.getMessage());
    }

    /** An executor wired as the context wires it, on an engine that answers with the handler. */
    private static Executor wiredWith(java.lang.reflect.InvocationHandler engine) {
        // The configuration and session factory come from the context. The workspace factory is a
        // lambda that ignores the name and returns a new proxy over the given handler on each
        // call.
        Executor wired = new Executor();
        wired.setConfiguration(executor.getConfiguration());
        wired.setUserSessionFactory(AppContext.bean("userSessionFactory", UserSessionFactory.class));
        wired.setWorkSpaceFactoryService(name -> (WorkspaceServiceInterface) Proxy.newProxyInstance(
                ExecutorTest.class.getClassLoader(),
                new Class<?>[] { WorkspaceServiceInterface.class, LanguageServiceInterface.class }, engine));
        return wired;
    }

    private static LinesResponseType lines(String line, LineTypeEnum type) {
        // Adds one line and one type, so index 0 of both lists belongs together.
        LinesResponseType response = new LinesResponseType();
        response.getLines().getLogLine().add(line);
        response.getLineTypes().getLineType().add(type);
        return response;
    }
}
