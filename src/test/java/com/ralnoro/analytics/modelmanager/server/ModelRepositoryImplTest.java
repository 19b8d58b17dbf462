/*
 * Integration tests that open ModelRepositoryImpl against the metadata server named by the
 * environmentProperties bean. They check connecting by repository name, listing model groups,
 * finding mining results by id or key with their stored texts, deleting results with their archive
 * files, and the WebDAV helper. Each test adds its own objects straight through the IOMI request
 * interface with the add helper rather than through ModelRepositoryImpl's own writers. Tests that
 * touch files make a uniquely named folder under the temp directory's mm-webdav folder. The
 * assertions treat that folder as what the dav URLs serve, so metadata and disk effects are
 * checked together.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.eminer.EMModelGroup;
import com.ralnoro.analytics.modelmanager.eminer.MRMetaServerException;
import com.ralnoro.analytics.modelmanager.eminer.MiningResults;
import com.ralnoro.analytics.modelmanager.eminer.MiningResultsDeleteException;
import com.ralnoro.analytics.modelmanager.eminer.PredictiveMiningResults;
import com.ralnoro.analytics.modelmanager.util.XML;
import com.ralnoro.services.webdav.DAVResource;
import com.ralnoro.services.webdav.PropertyName;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Element;

@SuppressWarnings({"rawtypes", "unchecked"})
class ModelRepositoryImplTest {
    private static final Logger LOG = LogManager.getLogger(ModelRepositoryImplTest.class);
    // Read once at class load. The user id is shared by every open call and the WebDAV checks. The
    // password field is not private, so other classes in the package can reach it.
    private static final Properties env = AppContext.bean("environmentProperties", Properties.class);
    private static final String user = env.getProperty("secure.userid");
    static final String password = env.getProperty("secure.password");

    // Connects with the host and port from the environment properties and the shared user. A name
    // with no matching repository makes the constructor itself throw MRMetaServerException, as
    // connectsToARepositoryByName expects.
    static ModelRepositoryImpl open(String repository, String pass) throws Exception {
        return new ModelRepositoryImpl(env.getProperty("metadata.host"), env.getProperty("metadata.port"),
                repository, user, pass, LOG);
    }

    /** Adds a model group to the repository's miner configuration, installing it first. */
    static void addModelGroup(ModelRepositoryImpl repo, String name) throws Exception {
        EMConfigurationStore store = new EMConfigurationStore(repo.getIOMI());
        // The groups entry of the installed configuration must accept add. The new group is
        // appended and the whole map is written back. listsModelGroups expects two groups after
        // one call, so the fresh configuration already holds one group and the added one comes
        // last.
        Map config = store.installNewConfiguration(repo.getRepoID());
        ((List) config.get("groups")).add(Map.of("name", name));
        store.write(config);
    }

    /** Adds an object as the callers do, with an AddMetadata request; gives its new id. */
    private static String add(ModelRepositoryImpl repo, String object) throws Exception {
        StringHolder out = new StringHolder();
        // The object XML is wrapped into an AddMetadata request for this repository id. The reply
        // is parsed, and the Id attribute of the first child of its Metadata element is the new
        // object's id, which later objects reference through ObjRef.
        repo.getIOMI().DoRequest("<AddMetadata><Metadata>" + object + "</Metadata><Reposid>" + repo.getRepoID()
                + "</Reposid><Ns>SAS</Ns><Flags>268435456</Flags><Options/></AddMetadata>", out);
        return ((Element) XML.parse(out.value).getElementsByTagName("Metadata").item(0).getFirstChild()).getAttribute("Id");
    }

    @Test
    void connectsToARepositoryByName() throws Exception {
        // An unknown repository name fails at construction, not at first use.
        assertEquals("Model repository", open("Models", password).getDescription());
        assertThrows(MRMetaServerException.class, () -> open("Unknown", password));
    }

    @Test
    void listsModelGroups() throws Exception {
        ModelRepositoryImpl repo = open("Models", password);
        addModelGroup(repo, "Credit");
        EMModelGroup[] groups = repo.getModelGroups();
        // One group is present before the call, so Credit is the second entry.
        assertEquals(2, groups.length);
        assertEquals("Credit", groups[1].getName());
    }

    @Test
    void findsMiningResultsByIdAndKeyWithTheirTexts() throws Exception {
        ModelRepositoryImpl repo = open("Models", password);
        // The Key extension is the value getMiningResultsByKey matches on.
        String tree = add(repo, "<MiningResult Name=\"Tree\" MiningFunction=\"Prediction\"><Extensions>"
                + "<Extension Name=\"Key\" Value=\"K-tree\"/></Extensions></MiningResult>");
        String segments = add(repo, "<MiningResult Name=\"Segments\" MiningFunction=\"Clustering\"/>");
        // Score code hangs off the result as an AssociatedTransformation and batch code through
        // Objects. The assertions below read them back as SASCODE and BATCHCODE respectively.
        add(repo, "<TextStore Name=\"Score Code\" StoredText=\"data scored;\"><AssociatedTransformation>"
                + "<MiningResult ObjRef=\"" + tree + "\"/></AssociatedTransformation></TextStore>");
        add(repo, "<TextStore Name=\"Batch Code\" StoredText=\"%batch;\"><Objects><MiningResult ObjRef=\""
                + tree + "\"/></Objects></TextStore>");

        MiningResults byId = repo.getMiningResultsByID(tree);
        // MiningFunction Prediction yields the predictive subclass, while Clustering yields a
        // result that is not predictive.
        assertInstanceOf(PredictiveMiningResults.class, byId);
        assertEquals("Tree", byId.getName());
        assertFalse(repo.getMiningResultsByID(segments) instanceof PredictiveMiningResults);
        assertEquals(tree, repo.getMiningResultsByKey("K-tree").getId());
        // Lookups that find nothing give null rather than throwing, including an id that contains
        // an apostrophe.
        assertNull(repo.getMiningResultsByKey("K-none"));
        assertNull(repo.getMiningResultsByID("it's"));

        assertEquals("data scored;", repo.getText(tree, "SASCODE"));
        assertEquals("%batch;", repo.getText(tree, "BATCHCODE"));
        // A text kind with nothing stored gives an empty string, not null.
        assertEquals("", repo.getText(tree, "EMRANK"));
        // MININGRESULT gives the result's own XML, where the Key extension shows up as a Row
        // element.
        assertTrue(repo.getText(tree, "MININGRESULT").contains("<Row Name=\"Key\" Value=\"K-tree\"/>"));
    }

    @Test
    void deletesMiningResultsByIdAndAsObjectsWithTheirFiles() throws Exception {
        ModelRepositoryImpl repo = open("Models", password);
        // The random folder keeps runs apart. The file written here is the one the ArchiveFile URL
        // names, so deleting the result is expected to remove the whole folder on disk, not only
        // the file.
        String folder = "results-" + UUID.randomUUID();
        File results = new File(System.getProperty("java.io.tmpdir"), "mm-webdav/" + folder);
        assertTrue(results.mkdirs());
        Files.writeString(new File(results, "miningresult.spk").toPath(), "spk");
        String filed = add(repo, "<MiningResult Name=\"Filed\"><MiningReports><ArchiveFile Name=\"Package\" FileName=\""
                + "http://localhost:8080/dav/" + folder + "/miningresult.spk\"/></MiningReports></MiningResult>");
        String plain = add(repo, "<MiningResult Name=\"Plain\"/>");

        repo.deleteMiningResultsByID(filed, "KEY_TEMPLATE", "");
        assertNull(repo.getMiningResultsByID(filed));
        assertFalse(results.exists());
        // Deleting through the object works for a result with no reports. A second delete of the
        // same id throws MiningResultsDeleteException instead of passing silently.
        repo.deleteMiningResults(repo.getMiningResultsByID(plain), "KEY_TEMPLATE", "");
        assertNull(repo.getMiningResultsByID(plain));
        assertThrows(MiningResultsDeleteException.class, () -> repo.deleteMiningResultsByID(plain, "KEY_TEMPLATE", ""));
    }

    @Test
    void webDavChecksAccessFetchesFilesAndDeletesResults() throws Exception {
        ModelRepositoryImpl repo = open("Models", password);
        MRWebDav dav = repo.getWebDav();
        // With no model root URL set the check fails. After setModelRootUrl points at a new folder
        // it succeeds, and the repeated call checks that a second check succeeds as well.
        assertFalse(dav.isWebdavAccessible(user, password));
        String folder = "models-" + UUID.randomUUID();
        repo.setModelRootUrl("http://localhost:8080/dav/" + folder);
        assertTrue(dav.isWebdavAccessible(user, password));
        assertTrue(dav.isWebdavAccessible(user, password));

        File results = new File(new File(System.getProperty("java.io.tmpdir"), "mm-webdav/" + folder), "r1");
        assertTrue(results.mkdir());
        Files.writeString(new File(results, "miningresult.spk").toPath(), "spk");
        String url = "http://localhost:8080/dav/" + folder + "/r1/";
        // getFile gives a stream of the served file, which the caller closes, and null when the
        // file is missing.
        try (InputStream in = dav.getFile(url + "miningresult.spk")) {
            assertEquals("spk", new String(in.readAllBytes()));
        }
        assertNull(dav.getFile(url + "missing.spk"));

        // With COUNT set to 2 on the archive file, the first deleteResource leaves the results
        // folder in place and only the second removes it.
        new DAVResource(url + "miningresult.spk", user, password).setProperty(new PropertyName("COUNT"), "2");
        dav.deleteResource(url);
        assertTrue(results.isDirectory());
        dav.deleteResource(url);
        assertFalse(results.exists());
    }
}
