/* Stand-in for the serializable stream adapter of the outside io library. */
package com.ralnoro.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/** An input stream that can be sent by value: the bytes of the wrapped stream are read once. */
public class InputStreamAdapter extends InputStream implements Serializable {
    private static final long serialVersionUID = 1L;
    private final byte[] data;
    private transient InputStream in;

    public InputStreamAdapter(InputStream stream) throws IOException {
        data = stream.readAllBytes();
        stream.close();
    }

    private InputStream in() {
        if (in == null) {
            in = new ByteArrayInputStream(data);
        }
        return in;
    }

    @Override
    public int read() throws IOException {
        return in().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in().read(b, off, len);
    }
}
