/* Stand-in for the security interface of the outside object-manager library. */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.ISecurityPackage.NoCredential;
import com.ralnoro.meta.SASOMI.ISecurityPackage.NotTrustedUser;

import org.omg.CORBA.StringHolder;

/** Hands out credentials of users for requests made on their behalf. */
public interface ISecurity extends org.omg.CORBA.Object {
    void GetCredentials(String userId, StringHolder credential) throws NoCredential, NotTrustedUser, GenericError;
}
