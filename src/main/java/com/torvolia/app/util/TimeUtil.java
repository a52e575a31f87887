/*
 * Small time helpers that work in milliseconds.
 */
package com.torvolia.app.util;

/**
 * Utility class providing time duration helpers
 */
public final class TimeUtil {
    public static final long HOUR_MILLIS = 60 * 60 * 1000L;


    public static long hoursFromNow(int num) {
        if (num < 0) {
            throw new IllegalArgumentException("Hours must not be less than 0");
        }

        // Adds whole hours to the current epoch time, e.g. num 2 gives now plus 7,200,000 ms; a
        // negative count is rejected above.
        return System.currentTimeMillis() + (HOUR_MILLIS * num);
    }

    public static long convertMillisToSecs(long ms) {
        return ms / 1000L;
    }
}
