/*
 * Runs publishUDF with metadata use on against the database shared with the in-database job tests,
 * reusing PublisherTest's wiring, project tree and publisher. The schema is loaded first and a
 * Published folder gets a Score.xml made from ProjectTree's input table. The publish call must
 * throw UDFPublishException, after which the metadata tables are read to confirm the function row
 * was still written. The finally block removes the created model groups and closes the shared
 * connection even when an assertion fails.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.analytics.modelmanager.core.UDFPublishException;
import com.ralnoro.analytics.modelmanager.metadata.folder.PublishedModelInterface;
import com.ralnoro.analytics.modelmanager.server.teradata.InDatabaseJobsTest;
import com.ralnoro.io.ReaderAdapter;

import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** publishUDF with metadata use on, recording the function on the PostgreSQL server of the in-database tests (.ci/run starts one). */
class PublisherInDatabaseTest {

    @Test
    void publishUdfRecordsTheFunctionInTheDatabase() throws Exception {
        // The schema must exist before publishing, because the function is recorded into its
        // tables.
        InDatabaseJobsTest.loadSchema();
        try (Statement st = InDatabaseJobsTest.db.createStatement()) {
            PublisherTest.wire();
            PublisherTest.Tree t = PublisherTest.tree();
            PublishedModelInterface pub = PublisherTest.repo.createPublishModelFolder("Published", "", t.project());
            pub.addTextFile(new ReaderAdapter(new StringReader(ProjectTree.IN)), "Score.xml", true);
            // The stand-in's log has no return code, so the publish fails after the function is recorded.
            assertThrows(UDFPublishException.class, () -> PublisherTest.publisher.publishUDF(t.project().getGUID(), t.champion().getGUID(), true,
                "Greenplum", PublisherTest.db("functionName_in", "credit", "udfPrefix", "mm_", "server", InDatabaseJobsTest.server,
                    "user", InDatabaseJobsTest.user, "password", InDatabaseJobsTest.password, "databaseName", InDatabaseJobsTest.database), pub));
            // Reads the first row of the joined metadata tables. The prefix mm_ plus the name
            // credit gives mm_credit, and its signature lists AGE, the one variable in the
            // published Score.xml.
            ResultSet rs = st.executeQuery("select p.project_name, m.udf_name, m.udf_signature from project_metadata p, model_metadata m");
            rs.next();
            assertEquals("Credit mm_credit mm_credit(AGE)", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
        } finally {
            ProjectTree.removeAll();
            InDatabaseJobsTest.close();
        }
    }
}
