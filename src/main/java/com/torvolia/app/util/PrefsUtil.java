package com.torvolia.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

  public static final String PREFS_NAME = "puzzli_prefs";

  /**
   * Provides a reference to the Shared Preferences for this application.
   * @param context - the context to use
   * @return a reference to app's preferences
   */
  public static SharedPreferences obtainPrefs(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

}
