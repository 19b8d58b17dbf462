/* Stand-in for an audit record of the outside audit service. */
package com.ralnoro.svcs.audit.client;

import java.io.Serializable;

/** One audit record: who did which operation on which named object, of which action type. */
public class Audit implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String user;
    private final String session;
    private final String name;
    private final String operation;
    private final String description;
    private final String type;

    public Audit(String user, String session, String name, String operation, String description, String type) {
        this.user = user;
        this.session = session;
        this.name = name;
        this.operation = operation;
        this.description = description;
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public String getSession() {
        return session;
    }

    public String getName() {
        return name;
    }

    public String getOperation() {
        return operation;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
