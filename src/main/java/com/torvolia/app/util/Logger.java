/*
 * Offers info, debug and verbose logging with an optional tag, the one-argument forms filling in
 * DEFAULT_TAG. The two-argument forms all have empty bodies, so no call here produces output.
 */
package com.torvolia.app.util;

public class Logger {
    private final static String DEFAULT_TAG = "Puzzli";

    public static void logI(String msg) {
        Logger.logI(DEFAULT_TAG, msg);
    }

    /**
     * Empty body, so the message is dropped.
     */
    public static void logI(String tag, String msg) {
    }

    public static void logD(String msg) {
        Logger.logD(DEFAULT_TAG, msg);
    }

    public static void logD(String tag, String msg) {
    }

    public static void logV(String msg) {
        Logger.logV(DEFAULT_TAG, msg);
    }

    public static void logV(String tag, String msg) {
    }
}
