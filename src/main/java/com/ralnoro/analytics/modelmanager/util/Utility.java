package com.ralnoro.analytics.modelmanager.util;

/**
 * Helpers shared by the server classes.
 */
public final class Utility {
    private Utility() {
    }

    /** True where the text is a whole number greater than zero, such as "120". */
    public static boolean checkPositiveInteger(String value) {
        try {
            return Integer.parseInt(value) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
