/* Stand-in for the metadata usage version of the outside utility library. */
package com.ralnoro.util;

/** A major.minor version encoded as the metadata server stores it: 1.0 is 1000000. */
public class UsageVersion {
    private final int major;
    private final int minor;

    public UsageVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public double encode() {
        return major * 1E06 + minor * 1E04;
    }
}
