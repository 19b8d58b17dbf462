/* Stand-in for the message formatter of the outside text library. */
package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** Formats a pattern, or a pattern read from a bundle, with MessageFormat. */
public final class Message {
    private Message() {
    }

    public static String format(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }

    public static String format(ResourceBundle bundle, String key, Object... args) {
        return format(bundle.getString(key), args);
    }
}
