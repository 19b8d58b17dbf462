/* Stand-in for the resource-bundle base class of the outside utility library. */
package com.ralnoro.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the bundle with the given base name from the package of the subclass; a missing key gives
 * null.
 */
public abstract class RBBase {
    private final String bundleName;

    protected RBBase(String baseName) {
        bundleName = getClass().getPackage().getName() + "." + baseName;
    }

    protected String _getStringResource(String key) {
        return _getStringResource(key, Locale.getDefault());
    }

    protected String _getStringResource(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle(bundleName, locale, getClass().getClassLoader()).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    protected ResourceBundle _getResources() {
        return ResourceBundle.getBundle(bundleName, Locale.getDefault(), getClass().getClassLoader());
    }
}
