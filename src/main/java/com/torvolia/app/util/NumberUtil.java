/*
 * Parses strings to long or int, mapping null and unparseable input to 0, so a returned 0 cannot
 * be told apart from a failed parse.
 */
package com.torvolia.app.util;

public class NumberUtil {

    public static long tryParseLong(String value) {
        long result = 0;

        try {
            result = value == null ? 0 : Long.valueOf(value);
        } catch (NumberFormatException nfe) {
            // do nothing it's unparseable
        }

        return result;
    }

    /**
     * Values outside the int range, such as "3000000000", also throw NumberFormatException here
     * and give 0.
     */
    public static int tryParseInt(String value) {
        int result = 0;

        try {
            result = value == null ? 0 : Integer.valueOf(value);
        } catch (NumberFormatException nfe) {
            // do nothing it's unparseable
        }

        return result;
    }

}
