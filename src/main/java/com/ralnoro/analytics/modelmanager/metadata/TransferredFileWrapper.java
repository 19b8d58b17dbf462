package com.ralnoro.analytics.modelmanager.metadata;

import java.io.Serializable;

/**
 * The content of a file sent to the server.
 */
public class TransferredFileWrapper implements Serializable {
    private static final long serialVersionUID = 1L;
    private final byte[] content;

    public TransferredFileWrapper(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
