/*
 * Checks how Configuration turns settings into values and DTOs. On the context's configuration
 * bean, each group of settings is read and compared. On a Configuration whose service points at a
 * missing settings resource, a required key fails while optional ones fall back to defaults. The
 * static block sets the secure user id before any test runs, because the expected user id depends
 * on it.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.dto.IndbInfoDTO;
import com.ralnoro.analytics.modelmanager.dto.ReportInfoDTO;
import com.ralnoro.svcs.config.client.ConfigurationService;

import java.io.File;

import org.junit.jupiter.api.Test;

class ConfigurationTest {
    /**
     * Expected folder paths are built from the JVM temp folder, so settings based on it can be
     * compared without knowing the machine.
     */
    private static final String TMP = System.getProperty("java.io.tmpdir");

    static {
        // As started with -Dsecure.userid=jdoe: Configuration and the sign-in service read the same user.
        System.setProperty("secure.userid", "jdoe");
    }

    @Test
    void readsEachGroupOfSettings() throws Exception {
        // The bean comes from the shared context, which AppContext builds on first use.
        Configuration c = AppContext.bean("configuration", Configuration.class);
        assertEquals("Local Workspace Server", c.getLogicalWorkspaceServerName());

        ReportInfoDTO report = c.getReportInfoDTO();
        assertArrayEquals(new String[] {"Plain", "Statistical"}, report.getDashboardReportStyle());
        assertEquals("1000", report.getReportSampleSize());
        assertEquals("10000", report.getReportSampleSizeChar());
        assertEquals("0.04", report.getCorrelationCoefficient());
        assertTrue(report.isPersistTempTables());

        IndbInfoDTO indb = c.getIndbInfo();
        assertEquals("Greenplum", indb.getDatabaseType());
        assertEquals("ModelProject", indb.getDefaultModelName());
        assertTrue(indb.isUseModelManagerTable() && indb.isUseTargetDB());

        // The statement starts with two line breaks and wraps its value in %nrstr, so the whole
        // text must match exactly.
        assertEquals("\n\n%let _mm_hpdm_performance=%nrstr(performance commit=1000 timeout=60 host='localhost';);",
                c.getHPPerformanceStmt());
        // Wrapping the value in File normalizes its separators before it is compared with the temp
        // folder path.
        assertEquals(TMP + File.separator + "mm-audit", new File(c.getAuditFolderPath()).getPath());
        assertEquals(new File(new File(TMP, "_mm_config"), "modelTemplates"), c.getModelTemplateDirectory());
        assertEquals("jdoe", c.getSecureUserId());
        assertEquals("mmadmin1", c.getPasswordOfSecureUser());
        // login() is called with no assertion, so the test passes as long as it raises nothing.
        AppContext.bean("userManager", UserManager.class).login();
    }

    @Test
    void missingOrBadSettingsFailOrFallBack() throws Exception {
        Configuration c = new Configuration();
        ConfigurationService none = new ConfigurationService();
        none.setSettingsResource("missing.properties");
        c.setConfigurationService(none);
        // A required key with no value raises a RuntimeException whose message names that key.
        RuntimeException e = assertThrows(RuntimeException.class, c::getLogicalWorkspaceServerName);
        assertTrue(e.getMessage().contains("App.LogicalWorkspaceServerName"));
        // With no setting, the audit folder falls back to the user's home folder, and the
        // in-database mechanism is null.
        assertEquals(System.getProperty("user.home"), c.getAuditFolderPath());
        assertNull(c.getIndbInfo().getIndbMechanism());

        // A negative timeout set as a system property is expected to give 120. The finally block
        // clears the property so that later tests do not see it.
        System.setProperty("App.hpp.timeout", "-5");
        try {
            c.setConfigurationService(new ConfigurationService());
            assertEquals(120, c.getHPPInfoDTO().getTimeout());
        } finally {
            System.clearProperty("App.hpp.timeout");
        }
    }
}
