package com.ralnoro.analytics.modelmanager.dto;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class wraps the package repository's <a href="resources_properties.html">Resources</a> file.
 */
public final class RB extends RBBase
{
    /** singleton instance */
    private static RB rb = new RB();

    /** create RB base */
    public RB()
    {
        // use the default Resources file
        super("Resources");
    }

    /**
     * Get a String value from the <a href="resources_properties.html">Resources</a> file, suppressing
     * {@link java.util.MissingResourceException} exceptions.
     *
     * @param classKey Module name or key.
     * @param subKey End part of the key, if any.
     * @return The key value, or null if not found.
     */
    public static String getStringResource(String classKey, String subKey)
    {
        // The key is plain concatenation with no separator. For example, "bmmdto_" plus "name"
        // looks up "bmmdto_name". A null subKey appends the text "null".
        return rb._getStringResource(classKey + subKey);
    }

    /**
     * Get a String value from the <a href="resources_properties.html">Resources</a> file,
     * suppressing {@link java.util.MissingResourceException} exceptions.
     *
     * @param classKey Module name or key.
     * @param subKey End part of the key, if any.
     * @param locale The {@link java.util.Locale} for the resources file.
     * @return The key value, or null if not found.
     */
    public static String getStringResource(String classKey, String subKey, Locale locale)
    {
        // Same concatenation as the two-argument form, with the lookup done for the given locale.
        return rb._getStringResource(classKey + subKey, locale);
    }

    /**
     * Get a String value from the <a href="resources_properties.html">Resources</a> file, suppressing
     * {@link java.util.MissingResourceException} exceptions.
     *
     * @param key The key value to get.
     * @return The key value, or null if not found.
     */
    public static String getStringResource(String key)
    {
        // All static lookups go through the single static instance. RB objects created with the
        // public constructor are not used here.
        return rb._getStringResource(key);
    }

    /**
     * Get a String value from the <a href="resources_properties.html">Resources</a> file, suppressing
     * {@link java.util.MissingResourceException} exceptions.
     *
     * @param key The key value to get.
     * @param locale The {@link java.util.Locale} for the resources file.
     * @return The key value, or null if not found.
     */
    public static String getStringResource(String key, Locale locale)
    {
        return rb._getStringResource(key, locale);
    }

    /**
     * Get the {@link java.util.ResourceBundle} object used to wrap the
     * <a href="resources_properties.html">Resources</a> file.
     * @return The {@link java.util.ResourceBundle} object.
     */
    public static ResourceBundle getResources()
    {
        // Every caller gets the bundle from the same shared static instance.
        return rb._getResources();
    }
}
