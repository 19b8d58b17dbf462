package com.ralnoro.analytics.modelmanager.util;

import com.ralnoro.svcs.audit.client.Audit;

/**
 * Builds the audit records given to the audit service.
 */
public final class AuditRecorderHelper {
    private AuditRecorderHelper() {
    }

    /** The record of an operation of the user in the session on the named object. */
    public static Audit getAuditInfo(String username, String sessionId, String name, String operation,
            String auditInfo, String actionType) {
        return new Audit(username, sessionId, name, operation, auditInfo, actionType);
    }
}
