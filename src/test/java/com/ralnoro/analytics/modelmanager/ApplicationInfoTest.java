/*
 * Checks the application's name and version constants, and that a default build-information object
 * maps onto a build DTO. The DTO's version and build id must match those constants, its branch
 * must be the text "main", and its time stamp must be copied from the source object.
 */
package com.ralnoro.analytics.modelmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnoro.analytics.modelmanager.dto.BuildInfoDTO;
import com.ralnoro.framework.commons.util.BuildInfo;

import org.junit.jupiter.api.Test;

class ApplicationInfoTest {

    @Test
    void nameAndVersionComeFromVersionInfo() {
        assertEquals("Model Manager", ApplicationInfo.NAME);
        assertEquals("14.3", ApplicationInfo.VERSION);
        assertEquals("14", ApplicationInfo.VERSION_MAJOR);
    }

    @Test
    void buildInformationBecomesDTO() throws Exception {
        BuildInfo info = new BuildInfo();
        BuildInfoDTO dto = BuildInfoDTO.getBuildDTOfromBuildInfo(info);
        assertEquals(ApplicationInfo.VERSION, dto.getAppVersion());
        assertEquals(ApplicationInfo.BUILD_NUMBER, dto.getBuildId());
        assertEquals("main", dto.getBranch());
        assertEquals(info.getBuildTimeStamp(), dto.getBuildTimeStamp());
    }
}
