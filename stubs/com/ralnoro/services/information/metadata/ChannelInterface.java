/* Stand-in for the publication channel type of the outside information service. */
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

/** An ITChannel object: where published packages go; its transport is the DeliveryTransport attribute. */
public interface ChannelInterface extends MetadataInterface {
    int getDeliveryTransport() throws RemoteException;
}
