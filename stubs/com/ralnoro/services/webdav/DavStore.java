/* Stand-in part of the WebDAV content server: its folder tree on disk. */
package com.ralnoro.services.webdav;

import com.ralnoro.svcs.config.client.SettingsFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A URL under webdav.url names the file or folder at the same path under webdav.root.folder (both
 * from the settings). The properties of a file or folder NAME are kept beside it in NAME.davprops.
 */
public final class DavStore {
    public static final String PROPERTIES_SUFFIX = ".davprops";

    private DavStore() {
    }

    public static File file(String url) throws DAVException {
        Properties settings = SettingsFile.load();
        try {
            File root = new File(settings.getProperty("webdav.root.folder")).getCanonicalFile();
            root.mkdirs();
            String base = URI.create(settings.getProperty("webdav.url")).getPath();
            String path = URI.create(url).getPath();
            if (path.startsWith(base)) {
                path = path.substring(base.length());
            }
            return new File(root, path).getCanonicalFile();
        } catch (IOException | IllegalArgumentException e) {
            throw new DAVException("Bad WebDAV URL " + url, e);
        }
    }

    /** The name as it stands in a URL of the store. */
    public static String urlName(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    public static File propertiesFile(File file) {
        return new File(file.getParentFile(), file.getName() + PROPERTIES_SUFFIX);
    }

    public static Properties properties(File file) throws DAVException {
        Properties props = new Properties();
        File stored = propertiesFile(file);
        if (stored.isFile()) {
            try (InputStream in = new FileInputStream(stored)) {
                props.load(in);
            } catch (IOException e) {
                throw new DAVException("Cannot read the properties of " + file, e);
            }
        }
        return props;
    }

    public static void store(File file, Properties props) throws DAVException {
        try (OutputStream out = new FileOutputStream(propertiesFile(file))) {
            props.store(out, null);
        } catch (IOException e) {
            throw new DAVException("Cannot write the properties of " + file, e);
        }
    }
}
