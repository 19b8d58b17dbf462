/* Stand-in for the RMI socket factories of the outside SSL library: plain sockets. */
package com.ralnoro.net.ssl;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/** The socket factories for exporting remote objects. */
public final class SSLRMISocketFactories {
    private static final SSLRMISocketFactories INSTANCE = new SSLRMISocketFactories();
    private static final Plain PLAIN = new Plain();

    private SSLRMISocketFactories() {
    }

    public static SSLRMISocketFactories getInstance() {
        return INSTANCE;
    }

    public RMIClientSocketFactory getRMIClientSocketFactoryForClass(Class<?> type) {
        return PLAIN;
    }

    public RMIServerSocketFactory getRMIServerSocketFactoryForClass(Class<?> type) {
        return PLAIN;
    }

    private static final class Plain implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return new Socket(host, port);
        }

        @Override
        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Plain;
        }

        @Override
        public int hashCode() {
            return Plain.class.hashCode();
        }
    }
}
