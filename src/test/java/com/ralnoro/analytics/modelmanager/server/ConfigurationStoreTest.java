/*
 * Exercises two configuration stores against repositories opened through ModelRepositoryImplTest.
 * In the first, a write installs the configuration and a later read returns the written host and
 * port. In the second, a store installs a configuration with a default group list and keeps a
 * port, a root URL and an ordered list of group names across writes. Both tests delete a tree
 * through a raw IOMI request and then check that the next read recreates it without losing the
 * stored settings. Each test first asserts that no SoftwareComponent key is present, so it needs a
 * repository where the configuration is not yet installed.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ralnoro.meta.SASOMI.IOMI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.StringHolder;

@SuppressWarnings({"rawtypes", "unchecked"})
class ConfigurationStoreTest {

    // Collects the name entry of each map in the groups list, in list order, so that group order
    // can be compared with List.of.
    private static List<String> groupNames(Map configuration) {
        List<String> names = new ArrayList<>();
        for (Object group : (List) configuration.get("groups")) {
            names.add((String) ((Map) group).get("name"));
        }
        return names;
    }

    /** Deletes a tree of the configuration, as a repository that lacks one has it. */
    private static void deleteTree(IOMI iomi, Object id) throws Exception {
        // Builds a DeleteMetadata request for the Tree with the given id and passes the namespace
        // and flags as they stand; the reply written into the StringHolder is never read.
        iomi.DoRequest("<DeleteMetadata><Metadata><Tree Id=\"" + id + "\"/></Metadata><Ns>SAS</Ns><Flags>268435456</Flags>"
                + "<Options/></DeleteMetadata>", new StringHolder());
    }

    @Test
    void modelManagerConfigurationIsInstalledByTheFirstWriteAndReadBack() throws Exception {
        ModelRepositoryImpl models = ModelRepositoryImplTest.open("Models", ModelRepositoryImplTest.password);
        IOMI iomi = models.getIOMI();
        String repos = models.getRepoID();
        ConfigurationStore store = new ConfigurationStore(iomi);
        // The key must be absent before the first write, which the test name treats as the step
        // that installs the configuration.
        assertFalse(store.read(repos).containsKey("SoftwareComponent"));

        Map change = new HashMap();
        change.put("reposid", repos);
        change.put("rmiHost", "127.0.0.1");
        change.put("rmiPort", "5100");
        store.write(change);

        // A new store instance does the reading, so the values must come from the repository and
        // not from state held by the store that wrote them.
        Map read = new ConfigurationStore(iomi).read(repos);
        assertEquals("127.0.0.1", read.get("rmiHost"));
        assertEquals("5100", read.get("rmiPort"));
        assertNotNull(read.get(ConfigurationStore.SERVICE_TREE_ID));

        // A repository that lacks a tree gets it back on the next read and keeps its host and port.
        deleteTree(iomi, read.get(ConfigurationStore.SERVICE_TREE_ID));
        // Again a fresh store, so the recreated tree id has to come from this read itself.
        Map completed = new ConfigurationStore(iomi).read(repos);
        assertNotNull(completed.get(ConfigurationStore.SERVICE_TREE_ID));
        assertEquals("127.0.0.1", completed.get("rmiHost"));
        assertEquals("5100", completed.get("rmiPort"));
    }

    @Test
    void minerConfigurationKeepsRootUrlAndModelGroups() throws Exception {
        ModelRepositoryImpl foundation = ModelRepositoryImplTest.open("Foundation", ModelRepositoryImplTest.password);
        IOMI iomi = foundation.getIOMI();
        String repos = foundation.getRepoID();
        EMConfigurationStore store = new EMConfigurationStore(iomi);
        assertFalse(store.read(repos).containsKey("SoftwareComponent"));
        // installNewConfiguration returns the map that later writes take, and its groups list
        // starts with the single group Models.
        Map config = store.installNewConfiguration(repos);
        assertEquals(List.of("Models"), groupNames(config));

        config.put("rmiPort", "6000");
        config.put("modelRootURL", "http://localhost:8080/dav/models");
        ((List) config.get("groups")).add(Map.of("name", "Churn"));
        store.write(config);
        Map read = store.read(repos);
        assertEquals("6000", read.get("rmiPort"));
        // The root URL was written without a trailing slash and comes back with one.
        assertEquals("http://localhost:8080/dav/models/", read.get("modelRootURL"));
        assertEquals(List.of("Models", "Churn"), groupNames(read));

        ((List) read.get("groups")).remove(1);
        ((List) read.get("groups")).add(Map.of("name", "Upsell"));
        // Removing Churn and adding Upsell in one write replaces one group with the other while
        // Models stays first.
        store.write(read);
        read = store.read(repos);
        assertEquals(List.of("Models", "Upsell"), groupNames(read));

        // Removing a group, with nothing to add, deletes it.
        ((List) read.get("groups")).remove(1);
        store.write(read);
        assertEquals(List.of("Models"), groupNames(store.read(repos)));

        // A repository that lacks its projects tree gets it back on the next read and keeps its port.
        deleteTree(iomi, read.get("ProjectTreeID"));
        Map completed = new EMConfigurationStore(iomi).read(repos);
        assertNotNull(completed.get("ProjectTreeID"));
        assertEquals("6000", completed.get("rmiPort"));
    }
}
