/*
 * Static facade over one shared RB instance, created at class load and bound to the bundle name
 * Resources. Every static lookup delegates to it, with or without a Locale.
 */
package com.ralnoro.analytics.modelmanager;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {
    private static RB rb = new RB();

    /** Create a resource bundle instance. */
    public RB() {
        super("Resources");
    }

    /**
     * The two keys are joined with no separator, so classKey "Foo." and subKey "title" look up
     * "Foo.title". Any separator must be part of one of the arguments.
     */
    public static String getStringResource(String classKey, String subKey) {
        return rb._getStringResource(classKey + subKey);
    }

    public static String getStringResource(String classKey, String subKey, Locale locale) {
        return rb._getStringResource(classKey + subKey, locale);
    }

    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }

    public static String getStringResource(String key, Locale locale) {
        return rb._getStringResource(key, locale);
    }

    public static ResourceBundle getResources() {
        return rb._getResources();
    }
}
