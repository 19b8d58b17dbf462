package com.ralnoro.analytics.modelmanager.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;

/**
 * The audit trail: one line per entry (time, action, user, object, information, tab-separated)
 * in the file auditTrail.log of the audit folder.
 */
public class AuditTrailManagerImpl {
    public static final String TRAIL_FILE = "auditTrail.log";
    private static final AuditTrailManagerImpl instance = new AuditTrailManagerImpl();

    private File trail;

    public static AuditTrailManagerImpl getInstance() {
        return instance;
    }

    /** Makes the audit folder when missing; entries go to its trail file from now on. */
    public synchronized void initialize(String auditFolderPath) throws IOException {
        File folder = new File(auditFolderPath);
        Files.createDirectories(folder.toPath());
        trail = new File(folder, TRAIL_FILE);
    }

    public synchronized File getTrailFile() {
        return trail;
    }

    /** Appends an entry; before initialize() nothing is written. */
    public synchronized void addEntry(String action, String user, String object, String info) throws IOException {
        if (trail == null) {
            return;
        }
        String line = new Date() + "\t" + action + "\t" + user + "\t" + object + "\t" + info + System.lineSeparator();
        Files.write(trail.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
