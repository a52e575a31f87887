package com.torvolia.app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Appends the params to the url as a URL-encoded query, after "&" when the url already holds
     * a "?". Null values are left out.
     */
    public static String urlQueryString(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            sb.append(separator).append(encode(entry.getKey())).append('=')
                    .append(encode(String.valueOf(entry.getValue())));
            separator = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
