/*
 * Holds the fixed strings that name user actions, such as episode taps, help-pack requests,
 * sharing, interstitials, landing and puzzle results. The class is final and consists only of
 * static constants. Several values group related actions under a shared prefix before a slash, for
 * example the four help-pack values.
 */
package com.torvolia.app.events;

public final class Events {
    public static final String SEND_KEY_FOR_EPISODE_GENERIC_START = "Send key for episode generic/start";
    public static final String ASK_KEY_FROM_EPISODE_TAP= "Ask for key from episode/tap";
    public static final String TAP_EPISODE = "Tap episode";
    public static final String ASK_FRIEND_FOR_HELP_TAP = "Ask friend for help pack/tap";
    public static final String ASK_FRIEND_FOR_HELP_NUM_RECIPIENTS = "Ask friend for help pack/num of recipients";
    public static final String ASK_FRIEND_FOR_HELP_RESPOND = "Ask friend for help pack/respond";
    public static final String TAP_INVITE = "Tap invite";
    public static final String TAP_SHARE_APPLICATION = "Tap Share Application";
    public static final String ASK_FRIEND_FOR_HELP_SUBMIT = "Ask friend for help pack/submit";
    public static final String INTERSTITIAL_CLICKED = "interstitial/clicked";
    public static final String INTERSTITIAL_SHOWN = "interstitial/shown";
    public static final String LANDING = "Landing";
    public static final String TAP_SHARE = "Tap share";

    /**
     * The two puzzle outcomes share the prefix "Puzzle" and differ only in their last word.
     */
    public static final String PUZZLE_SOLVED = "Puzzle solved";
    public static final String PUZZLE_FAILED = "Puzzle failed";
}
