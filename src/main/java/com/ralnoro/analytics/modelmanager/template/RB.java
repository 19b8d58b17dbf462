/*
 * Static lookup facade over one shared RB instance, built by passing the name "Resources" to
 * RBBase. Every static method hands its key, and its locale where one is given, to the inherited
 * RBBase accessors.
 */
package com.ralnoro.analytics.modelmanager.template;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {
    private static RB rb = new RB();

    public RB() {
        super("Resources");
    }

    /**
     * The two keys are concatenated with no separator, so ("Foo", "Title") looks up "FooTitle".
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
