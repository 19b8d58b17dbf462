/* Stand-in for the narrowing helper of the outside object-manager library. */
package com.ralnoro.meta.SASOMI;

/** Narrows a connection to its security interface. */
public final class ISecurityHelper {
    private ISecurityHelper() {
    }

    public static ISecurity narrow(org.omg.CORBA.Object object) {
        if (!(object instanceof ISecurity)) {
            throw new org.omg.CORBA.BAD_PARAM("Not a security interface");
        }
        return (ISecurity) object;
    }
}
