/*
 * Gives fixed key strings under which the app's shared-preference values are stored and read, so
 * every reader and writer of a setting uses the same spelling. The class is final and holds only
 * string constants; renaming a value here makes data already saved under the old key unreachable.
 */
package com.torvolia.app.util;

/**
 * Centralized list of names for Shared Preferences used across
 * the application.
 */
public final class Prefs {
  public static final String GCM_TOKEN = "gcm_token";
  public static final String APP_VERSION = "app_version";
  public static final String TOTAL_PUZZLING_TIME = "total_puzzling_time";
  public static final String PUZZLING_TIME = "puzzling_time";
  public static final String CURRENT_PUZZLE_FILE = "current_puzzle_file";
  public static final String CURRENT_PUZZLE_INDEX = "current_puzzle_index";
  public static final String CURRENT_USER = "current_user";
  public static final String BACKGROUND_MUSIC_ON = "bg_music_on";
  public static final String LAST_TIME_INTERSTITIAL_SHOWN = "last_time_interstitial_shown";
  public static final String IS_RETURNING_USER = "is_returning_user";
  public static final String SHOW_ASK_FOR_HELP_PACK_WARN = "show_ask_for_help_pack_warn";
  public static final String SEEN_ROTATION_EXPLANATION = "seen_rotation_explanation";
  public static final String SEEN_FLIP_EXPLANATION = "seen_flip_explanation";
}
