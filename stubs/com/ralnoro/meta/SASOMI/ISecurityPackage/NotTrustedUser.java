/* Stand-in for the untrusted-user error of the outside object-manager library. */
package com.ralnoro.meta.SASOMI.ISecurityPackage;

/** The connection's user may not ask for other users' credentials. */
public class NotTrustedUser extends Exception {
    private static final long serialVersionUID = 1L;

    public NotTrustedUser(String message) {
        super(message);
    }
}
