/* Stand-in for the framework's build information: read from the application's Version.info. */
package com.ralnoro.framework.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/** The build information of the running application, read from its Version.info resource. */
public class BuildInfo {
    static final String RESOURCE = "com/ralnoro/analytics/modelmanager/Version.info";
    private final Properties info = new Properties();

    public BuildInfo() throws IOException {
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IOException(RESOURCE + " not found");
            }
            info.load(in);
        }
    }

    public String getBuildInfoVersion() {
        return info.getProperty("buildinfo.version");
    }

    public String getBuildId() {
        return info.getProperty("build.number");
    }

    public String getBranch() {
        return info.getProperty("branch");
    }

    public String getHotfix() {
        return info.getProperty("hotfix");
    }

    public Date getBuildTimeStamp() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(info.getProperty("build.date"));
        } catch (ParseException e) {
            return null;
        }
    }

    /** Application data: "app_version" is the application's version. */
    public String getApplicationDataValue(String key) {
        return "app_version".equals(key) ? info.getProperty("version") : info.getProperty(key);
    }
}
