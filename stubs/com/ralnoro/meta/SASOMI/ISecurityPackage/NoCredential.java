/* Stand-in for the missing-credential error of the outside object-manager library. */
package com.ralnoro.meta.SASOMI.ISecurityPackage;

/** The user has no credential. */
public class NoCredential extends Exception {
    private static final long serialVersionUID = 1L;

    public NoCredential(String message) {
        super(message);
    }
}
