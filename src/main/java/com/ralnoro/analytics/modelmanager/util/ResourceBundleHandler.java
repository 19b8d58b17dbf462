package com.ralnoro.analytics.modelmanager.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized strings in a named bundle, such as "com.ralnoro.analytics.modelmanager.server.Resources".
 */
public final class ResourceBundleHandler {
    private ResourceBundleHandler() {
    }

    /** The value of key in the bundle, or the key itself where the bundle or key is missing. */
    public static String getRBString(String key, String bundleName) {
        try {
            return ResourceBundle.getBundle(bundleName).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
