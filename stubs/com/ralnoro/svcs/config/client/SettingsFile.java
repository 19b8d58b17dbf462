/* Stand-in helper of the configuration service: reads the settings file that the stand-ins share. */
package com.ralnoro.svcs.config.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a properties resource from the class path. A system property of the same name overrides a
 * value, and ${name} in a value is replaced by that system property.
 */
public final class SettingsFile {
    public static final String NAME = "modelmanager.properties";
    private static final Pattern VAR = Pattern.compile("\\$\\{([^}]+)}");

    private SettingsFile() {
    }

    public static Properties load() {
        return load(NAME);
    }

    public static Properties load(String resource) {
        Properties props = new Properties();
        try (InputStream in = SettingsFile.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String key : props.stringPropertyNames()) {
            Matcher m = VAR.matcher(System.getProperty(key, props.getProperty(key)));
            StringBuilder value = new StringBuilder();
            while (m.find()) {
                m.appendReplacement(value, Matcher.quoteReplacement(System.getProperty(m.group(1), "")));
            }
            props.setProperty(key, m.appendTail(value).toString());
        }
        return props;
    }
}
