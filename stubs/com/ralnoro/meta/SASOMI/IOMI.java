/* Stand-in for the metadata server's request interface of the outside object-manager library. */
package com.ralnoro.meta.SASOMI;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import org.omg.CORBA.StringHolder;

/** A connection to the metadata server that takes XML requests and hands back XML replies. */
public interface IOMI extends org.omg.CORBA.Object {
    /** Answers a request such as GetMetadataObjects, GetMetadata, AddMetadata, UpdateMetadata or DeleteMetadata. */
    int DoRequest(String inString, StringHolder outString) throws GenericError;

    int GetRepositories(StringHolder repositories, int flags, String options) throws GenericError;

    int UpdateMetadata(String inMetadata, StringHolder outMetadata, String ns, int flags, String options)
            throws GenericError;
}
