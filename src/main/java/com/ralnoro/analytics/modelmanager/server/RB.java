package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utility class used to work with resource 
 * bundles for the modelmanager application. This class 
 * extends RBBase.
 */
public final class RB extends RBBase {
    
    /**
     * The shared RB static instance object.
     */
    private static RB rb = new RB();
    
    /** 
     * Creates the resource bundle helper. This class extends 
     * RBBase. 
     */
    public RB()
    {
        // Set the baseName for the super class.
        super( "Resources" );
    }
    
    /**
     * Retrieve a string from the resource bundle as a String.
     * 
     * @param classKey The key for the resource which is associated with the class.
     * 
     * @param subKey The key for the resource which is associated with the subKey or property.
     * 
     * @return String The String value of the specified resource in the default locale.
     */
    public static String getStringResource( final String classKey,
                                            final String subKey ){
        // The two keys are joined with no separator, so the class key must carry any delimiter.
        // For example, "Foo" and ".title" look up "Foo.title".
        return rb._getStringResource( classKey + subKey );
    }
    
    /**
     * Retrieve a string from the resource bundle as a String.
     *
     * @param classKey The key for the resource which is associated with the class.
     *
     * @param subKey The key for the resource which is associated with the subKey or property.
     *
     * @param locale The java.util.Locale to be used for the lookup.
     *
     * @return String The String value of the specified resource using the specified Locale.
     */
    public static String getStringResource( String classKey,
                                            String subKey,
                                            Locale locale ){
        // This uses the same key joining as the two-key overload, but looks the value up in the
        // given locale instead of the default one.
        return rb._getStringResource( classKey + subKey, locale );
    }

    /**
     * Retrieve a string from the resource bundle as a String.
     * 
     * @param key The key for the resource.
     * 
     * @return String The String value of the specified resource in the default locale.
     */
    public static String getStringResource( final String key ) {
	    return rb._getStringResource( key );
    }
    
    /**
     * Retrieve a string from the resource bundle as a String.
     * 
     * @param key The key for the resource.
     * 
     * @param locale The java.util.Locale to be used for the lookup.
     * 
     * @return String The String value of the specified resource using the specified Locale.
     */
    public static String getStringResource( final String key, final Locale locale ) {
        return rb._getStringResource( key, locale );
    }
    
    /**
     * Every static accessor here goes through one shared instance, created when the class loads,
     * with the base name "Resources".
     */
    public static ResourceBundle getResources()
    {
        return rb._getResources();
    }
}
