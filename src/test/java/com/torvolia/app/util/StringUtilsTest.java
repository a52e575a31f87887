/*
 * Checks that urlQueryString drops null values and form-encodes the rest, so a space becomes "+"
 * and "&" becomes "%26". It also checks that the parameters are joined with "&" after an existing
 * query rather than starting a second "?".
 */
package com.torvolia.app.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void urlQueryStringEncodesAndLeavesOutNulls() {
        // A LinkedHashMap keeps insertion order, which makes the expected parameter order in the
        // URL fixed.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("skipped", null);
        params.put("name", "a b&c");
        params.put("n", 3);
        assertEquals("http://h/p?name=a+b%26c&n=3", StringUtils.urlQueryString("http://h/p", params));
        assertEquals("http://h/p?x=1&name=a+b%26c&n=3", StringUtils.urlQueryString("http://h/p?x=1", params));
    }
}
