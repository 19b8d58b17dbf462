/* Stand-in for the metadata utilities of the outside metadata library. */
package com.ralnoro.metadata;

/** Helpers for metadata requests. */
public final class MetadataUtil {
    private MetadataUtil() {
    }

    /**
     * The text with XML's special characters escaped and characters XML cannot hold dropped; line
     * breaks and tabs as character references, so that they survive in an attribute value.
     */
    public static String cleanStringForXML(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&' -> out.append("&amp;");
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '"' -> out.append("&quot;");
                case '\'' -> out.append("&apos;");
                case '\t', '\n', '\r' -> out.append("&#").append((int) c).append(';');
                default -> {
                    if (c >= 0x20) {
                        out.append(c);
                    }
                }
            }
        }
        return out.toString();
    }
}
