/* Stand-in for the connection details of the outside WebDAV client. */
package com.ralnoro.services.webdav;

/** A resource URL with the user and password to reach it (the stand-in asks for no sign-in). */
public class ConnectionInfo {
    private final String url;

    public ConnectionInfo(String url, String user, String password) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
