/* Stand-in for a component registration of the outside configuration service. */
package com.ralnoro.svcs.config.client;

import java.io.Serializable;

/** A registered component and its URL. */
public class ApplicationRegistration implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String url;

    public ApplicationRegistration(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
