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

@SuppressWarnings({"rawtypes", "unchecked"})
class ConfigurationStoreTest {

    private static List<String> groupNames(Map configuration) {
        List<String> names = new ArrayList<>();
        for (Object group : (List) configuration.get("groups")) {
            names.add((String) ((Map) group).get("name"));
        }
        return names;
    }

    @Test
    void modelManagerConfigurationIsInstalledByTheFirstWriteAndReadBack() throws Exception {
        ModelRepositoryImpl models = ModelRepositoryImplTest.open("Models", ModelRepositoryImplTest.password);
        IOMI iomi = models.getIOMI();
        String repos = models.getRepoID();
        ConfigurationStore store = new ConfigurationStore(iomi);
        assertFalse(store.read(repos).containsKey("SoftwareComponent"));

        Map change = new HashMap();
        change.put("reposid", repos);
        change.put("rmiHost", "127.0.0.1");
        change.put("rmiPort", "5100");
        store.write(change);

        Map read = new ConfigurationStore(iomi).read(repos);
        assertEquals("127.0.0.1", read.get("rmiHost"));
        assertEquals("5100", read.get("rmiPort"));
        assertNotNull(read.get(ConfigurationStore.SERVICE_TREE_ID));
    }

    @Test
    void minerConfigurationKeepsRootUrlAndModelGroups() throws Exception {
        ModelRepositoryImpl foundation = ModelRepositoryImplTest.open("Foundation", ModelRepositoryImplTest.password);
        IOMI iomi = foundation.getIOMI();
        String repos = foundation.getRepoID();
        EMConfigurationStore store = new EMConfigurationStore(iomi);
        assertFalse(store.read(repos).containsKey("SoftwareComponent"));
        Map config = store.installNewConfiguration(repos);
        assertEquals(List.of("Models"), groupNames(config));

        config.put("rmiPort", "6000");
        config.put("modelRootURL", "http://localhost:8080/dav/models");
        ((List) config.get("groups")).add(Map.of("name", "Churn"));
        store.write(config);
        Map read = store.read(repos);
        assertEquals("6000", read.get("rmiPort"));
        assertEquals("http://localhost:8080/dav/models/", read.get("modelRootURL"));
        assertEquals(List.of("Models", "Churn"), groupNames(read));

        ((List) read.get("groups")).remove(1);
        ((List) read.get("groups")).add(Map.of("name", "Upsell"));
        store.write(read);
        assertEquals(List.of("Models", "Upsell"), groupNames(store.read(repos)));
    }
}
