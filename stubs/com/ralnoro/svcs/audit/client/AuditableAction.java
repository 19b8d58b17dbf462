/* Stand-in for the audited action kinds of the outside audit service. */
package com.ralnoro.svcs.audit.client;

/** What an audited user did. */
public enum AuditableAction {
    CREATE, UPDATE, DELETE, EXECUTE, PUBLISH
}
