/*
 * Part of the stand-in for the app's game server (see StandInServer): minimal JSON reading and
 * writing plus form decoding, so the stand-in needs nothing beyond the JDK.
 */
package com.torvolia.standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private final String s;
    private int pos;

    private Json(String s) {
        this.s = s;
    }

    /** Parses JSON text into Map, List, String, Long, Double, Boolean or null. */
    static Object parse(String text) {
        Json r = new Json(text);
        Object v = r.value();
        r.skip();
        if (r.pos != text.length()) throw r.fail("trailing text");
        return v;
    }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    /** Adds the pairs of "a=1&b=x%20y" to the map. */
    static void parseForm(String text, Map<String, Object> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null || v instanceof Boolean || v instanceof Integer || v instanceof Long) {
            sb.append(v);
        } else if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            // NaN and the infinities, which standard JSON cannot hold, are written as null.
            sb.append(Double.isFinite(d) ? String.valueOf(d) : "null");
        } else if (v instanceof Map || v instanceof Collection) {
            boolean map = v instanceof Map;
            sb.append(map ? '{' : '[');
            String sep = "";
            for (Object item : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                sb.append(sep);
                sep = ",";
                if (map) {
                    quote(sb, String.valueOf(((Map.Entry<?, ?>) item).getKey()));
                    sb.append(':');
                    item = ((Map.Entry<?, ?>) item).getValue();
                }
                write(sb, item);
            }
            sb.append(map ? '}' : ']');
        } else {
            quote(sb, v.toString());
        }
    }

    private static void quote(StringBuilder sb, String text) {
        sb.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    private Object value() {
        skip();
        char c = peek();
        if (c == '{' || c == '[') {
            boolean obj = c == '{';
            char close = obj ? '}' : ']';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            pos++;
            skip();
            if (peek() == close) {
                pos++;
                return obj ? map : list;
            }
            while (true) {
                if (obj) {
                    skip();
                    if (peek() != '"') throw fail("expected a key");
                    String key = string();
                    skip();
                    expect(':');
                    map.put(key, value());
                } else {
                    list.add(value());
                }
                skip();
                if (peek() != ',') break;
                pos++;
            }
            expect(close);
            return obj ? map : list;
        }
        if (c == '"') return string();
        for (Object literal : new Object[] {true, false, null}) {
            if (s.startsWith(String.valueOf(literal), pos)) {
                pos += String.valueOf(literal).length();
                return literal;
            }
        }
        int start = pos;
        while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
        String n = s.substring(start, pos);
        try {
            // This is looser than standard JSON. Leading zeros ("007" gives 7), a leading plus,
            // "1." and ".5" are all accepted. An integer too large for a long fails as an
            // unexpected character.
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        } catch (NumberFormatException e) {
            throw fail("unexpected '" + c + "'");
        }
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            if (pos >= s.length()) throw fail("unterminated string");
            char c = s.charAt(pos++);
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(pos++);
            if (e == 'u') {
                sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                pos += 4;
            } else {
                int k = "bfnrt".indexOf(e);
                // An escape letter outside bfnrt and u, such as x, gives that letter itself.
                // Standard JSON accepts only the defined escapes.
                sb.append(k < 0 ? e : "\b\f\n\r\t".charAt(k));
            }
        }
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
    }

    private char peek() {
        return pos < s.length() ? s.charAt(pos) : '\0';
    }

    private void expect(char c) {
        if (peek() != c) throw fail("expected '" + c + "'");
        pos++;
    }

    private IllegalArgumentException fail(String message) {
        return new IllegalArgumentException("bad JSON at " + pos + ": " + message);
    }
}
