/* Stand-in for the search reply of the outside audit service. */
package com.ralnoro.svcs.audit.client;

import java.io.Serializable;
import java.util.List;

/** The audit records a search found, oldest first. */
public class SearchResults implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<Audit> audits;

    public SearchResults(List<Audit> audits) {
        this.audits = audits;
    }

    public List<Audit> getAudits() {
        return audits;
    }
}
