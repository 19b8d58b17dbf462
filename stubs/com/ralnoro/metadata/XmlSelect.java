/* Stand-in part of the metadata server: the XMLSelect search expressions of its requests. */
package com.ralnoro.metadata;

import java.util.function.Predicate;

/**
 * Parses a search such as Type[@Attr='v' OR @Attr='w'][Assoc/Type[@Id='x']], a bare predicate
 * such as @Id='x', or * for any type, into a test on stored objects.
 */
final class XmlSelect {
    private final String text;
    private int pos;

    private XmlSelect(String text) {
        this.text = text;
    }

    static Predicate<StoredObject> parse(String search) {
        XmlSelect p = new XmlSelect(search);
        p.skip();
        Predicate<StoredObject> result = p.at('@') || p.at('(') ? p.expr() : p.step();
        p.skip();
        if (p.pos < p.text.length()) {
            throw new IllegalArgumentException("Bad search expression: " + search);
        }
        return result;
    }

    private Predicate<StoredObject> step() {
        String type = word();
        Predicate<StoredObject> result = o -> "*".equals(type) || type.equals(o.getType());
        while (at('[')) {
            pos++;
            result = result.and(expr());
            expect(']');
        }
        return result;
    }

    private Predicate<StoredObject> expr() {
        Predicate<StoredObject> result = and();
        while (keyword("OR")) {
            result = result.or(and());
        }
        return result;
    }

    private Predicate<StoredObject> and() {
        Predicate<StoredObject> result = term();
        while (keyword("AND")) {
            result = result.and(term());
        }
        return result;
    }

    private Predicate<StoredObject> term() {
        if (at('(')) {
            pos++;
            Predicate<StoredObject> result = expr();
            expect(')');
            return result;
        }
        if (at('@')) {
            pos++;
            String attr = word();
            expect('=');
            skip();
            char quote = text.charAt(pos);
            int end = text.indexOf(quote, pos + 1);
            if ((quote != '\'' && quote != '"') || end < 0) {
                throw new IllegalArgumentException("Bad literal in search: " + text);
            }
            String value = text.substring(pos + 1, end);
            pos = end + 1;
            return o -> value.equals(o.get(attr));
        }
        String association = word();
        expect('/');
        Predicate<StoredObject> target = step();
        return o -> o.getAssociated(association).stream().anyMatch(target);
    }

    private String word() {
        skip();
        int start = pos;
        if (at('*')) {
            pos++;
        }
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw new IllegalArgumentException("Name expected at " + pos + " in search: " + text);
        }
        return text.substring(start, pos);
    }

    private boolean keyword(String word) {
        skip();
        int end = pos + word.length();
        if (text.regionMatches(true, pos, word, 0, word.length())
                && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
            pos = end;
            return true;
        }
        return false;
    }

    private boolean at(char c) {
        skip();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) {
        if (!at(c)) {
            throw new IllegalArgumentException("'" + c + "' expected at " + pos + " in search: " + text);
        }
        pos++;
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}
