/* Stand-in for the serializable reader adapter of the outside io library. */
package com.ralnoro.io;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;

/** A reader that can be sent by value: the text of the wrapped reader is read once. */
public class ReaderAdapter extends Reader implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String text;
    private transient Reader in;

    /** Reads the reader to its end; its callers handle no IOException, so a read failure is unchecked. */
    public ReaderAdapter(Reader reader) {
        StringBuilder buf = new StringBuilder();
        char[] chunk = new char[8192];
        try {
            for (int n; (n = reader.read(chunk)) > 0;) {
                buf.append(chunk, 0, n);
            }
            reader.close();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        text = buf.toString();
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        if (in == null) {
            in = new StringReader(text);
        }
        return in.read(cbuf, off, len);
    }

    @Override
    public void close() {
        in = null;
    }
}
