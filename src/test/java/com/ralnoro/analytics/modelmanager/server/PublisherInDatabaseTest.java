package com.ralnoro.analytics.modelmanager.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralnoro.analytics.modelmanager.core.UDFPublishException;
import com.ralnoro.analytics.modelmanager.metadata.folder.PublishedModelInterface;
import com.ralnoro.io.ReaderAdapter;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** publishUDF with metadata use on, recording the function on the PostgreSQL server of the indb.* settings (.ci/run starts one). */
class PublisherInDatabaseTest {

    @Test
    void publishUdfRecordsTheFunctionInTheDatabase() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/modelmanager.properties")) {
            settings.load(in);
        }
        String server = System.getProperty("indb.host", settings.getProperty("indb.host")) + ":" + System.getProperty("indb.port", settings.getProperty("indb.port"));
        String database = System.getProperty("indb.database", settings.getProperty("indb.database"));
        String user = System.getProperty("indb.user", settings.getProperty("indb.user"));
        String password = System.getProperty("indb.password", settings.getProperty("indb.password"));
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://" + server + "/" + database, user, password);
                Statement st = db.createStatement(); InputStream schema = getClass().getResourceAsStream("/mdlmgr-indb-postgresql.sql")) {
            st.execute("DROP SCHEMA IF EXISTS " + st.enquoteIdentifier(user, true) + " CASCADE");
            st.execute(new String(schema.readAllBytes(), UTF_8));

            PublisherTest.wire();
            PublisherTest.Tree t = PublisherTest.tree();
            PublishedModelInterface pub = PublisherTest.repo.createPublishModelFolder("Published", "", t.project());
            pub.addTextFile(new ReaderAdapter(new StringReader(ProjectTree.IN)), "Score.xml", true);
            // The stand-in's log has no return code, so the publish fails after the function is recorded.
            assertThrows(UDFPublishException.class, () -> PublisherTest.publisher.publishUDF(t.project().getGUID(), t.champion().getGUID(), true,
                "Greenplum", PublisherTest.db("functionName_in", "credit", "udfPrefix", "mm_", "server", server, "user", user, "password", password,
                    "databaseName", database), pub));
            ResultSet rs = st.executeQuery("select p.project_name, m.udf_name, m.udf_signature from project_metadata p, model_metadata m");
            rs.next();
            assertEquals("Credit mm_credit mm_credit(AGE)", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
        } finally {
            ProjectTree.removeAll();
        }
    }
}
