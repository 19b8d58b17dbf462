/* Stand-in for the date and time format of the outside text library. */
package com.ralnoro.text;

import java.util.TimeZone;

/** Converts between Java times and the engine's datetimes: local seconds since 1 January 1960. */
public final class SASDateTimeFormat {
    /** Seconds from 1 January 1960 to 1 January 1970. */
    private static final long EPOCH_OFFSET = 315619200L;

    private SASDateTimeFormat() {
    }

    public static double javaDateToSASDateTime(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / 1000.0 + EPOCH_OFFSET;
    }
}
