/* Stand-in for the outside audit service: records kept in memory. */
package com.ralnoro.svcs.audit.client;

import java.util.ArrayList;
import java.util.List;

/** The audit service of this process: records kept in memory, searched by name and type. */
public class AuditRecorderService implements AuditRecorderInterface {
    private final List<Audit> audits = new ArrayList<>();

    @Override
    public synchronized void log(Audit audit) {
        audits.add(audit);
    }

    @Override
    public synchronized SearchResults search(String name, String type) {
        List<Audit> found = new ArrayList<>();
        for (Audit a : audits) {
            if ((name == null || name.equals(a.getName())) && (type == null || type.equals(a.getType()))) {
                found.add(a);
            }
        }
        return new SearchResults(found);
    }
}
