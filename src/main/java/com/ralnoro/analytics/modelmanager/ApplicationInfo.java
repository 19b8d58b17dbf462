/*
 * Reads version and build details from a properties resource once, when the class is initialized,
 * and exposes them as public constants. A key missing from the resource leaves its constant null.
 */
package com.ralnoro.analytics.modelmanager;

import java.io.InputStream;
import java.util.Properties;

public final class ApplicationInfo
{
    private static String _VERSION;
    private static String _IMPLEMENTATION_VERSION;
    private static String _NAME;
    private static String _BUILD_DATE;
    private static String _BUILD_NUMBER;
    private static String _VERSION_MAJOR;
    private static String _VERSION_MINOR;
    private static final String INFO_FILE = "Version.info";
    
    public final static String VERSION;
    public final static String IMPLEMENTATION_VERSION;
    public final static String VERSION_MAJOR;
    public final static String VERSION_MINOR;
    public final static String BUILD_DATE;
    public final static String BUILD_NUMBER;
    public final static String NAME;

    
    static
    {
        // The name is relative, so the file is looked up in this class's package. If the file
        // is absent, every public constant stays null. The stream is closed on every path.
        try (InputStream is = ApplicationInfo.class.getResourceAsStream(INFO_FILE))
        {
            if (is != null)
            {
                Properties p = new Properties();
                p.load(is);

                _VERSION = p.getProperty("version");
                _IMPLEMENTATION_VERSION = p.getProperty("implementation.version");
                _VERSION_MAJOR = p.getProperty("version.major");
                _VERSION_MINOR = p.getProperty("version.minor");
                _BUILD_DATE = p.getProperty("build.date");
                _BUILD_NUMBER = p.getProperty("build.number");
                _NAME = p.getProperty("application.name");
            }
        }
        catch (Exception e)
        {
            // A failure while reading or parsing the file is printed and swallowed, so class
            // initialization still succeeds. If load throws, no value is collected and every
            // constant stays null.
            e.printStackTrace();
        }
        
        // The constants are assigned here, outside the try, because Java rules on definite
        // assignment forbid assigning a static final inside a try whose catch lets execution
        // continue. The private fields carry the values across.
        VERSION = _VERSION;
        IMPLEMENTATION_VERSION = _IMPLEMENTATION_VERSION;
        VERSION_MAJOR = _VERSION_MAJOR;
        VERSION_MINOR = _VERSION_MINOR;
        BUILD_DATE = _BUILD_DATE;
        BUILD_NUMBER = _BUILD_NUMBER;
        NAME = _NAME;
    }
}
