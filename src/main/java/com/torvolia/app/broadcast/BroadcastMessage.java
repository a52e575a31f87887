/*
 * Defines distinct int codes for purchase and unlock outcomes as offsets from a private base of
 * 100, so NO_ADS_PAYMENT_FINISHED is 101 and PURCHASED_200_HELPS is 110. A new code must take an
 * unused offset to stay distinct.
 */
package com.torvolia.app.broadcast;

/**
 * Messages to be passed around the app
 */
public class BroadcastMessage {

    private static final int BASE = 100;
    public static final int NO_ADS_PAYMENT_FINISHED = BASE + 1;
    public static final int PURCHASE_ERROR = BASE + 2;
    public static final int EPISODE_PAYMENT_FINISHED = BASE + 3;
    public static final int UNLOCKED_EVERYTHING_FINISHED = BASE + 4;
    public static final int PURCHASED_10_HELPS = BASE + 5;
    public static final int PURCHASED_25_HELPS = BASE + 6;
    public static final int PURCHASED_50_HELPS = BASE + 7;
    public static final int BUNDLE_PAYMENT_FINISHED = BASE + 8;
    public static final int PURCHASED_100_HELPS = BASE + 9;
    public static final int PURCHASED_200_HELPS = BASE + 10;

}
