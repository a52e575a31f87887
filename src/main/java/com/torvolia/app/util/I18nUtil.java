/*
 * Turns a difficulty value into a localized label using the same six bands as DrawableUtil, and
 * supplies a light bulb emoji string.
 */
package com.torvolia.app.util;

import android.content.Context;

import com.torvolia.app.R;

public class I18nUtil {

    /**
     * Bands are upper-exclusive, so 49 is easy and 50 is medium. Values of 200 or more give an
     * empty string rather than null.
     */
    public static String hardnessString(Context context, int difficulty) {
        if (difficulty < 20) {
            return context.getString(R.string.difficulty_super_easy);
        } else if (difficulty < 50) {
            return context.getString(R.string.difficulty_easy);
        } else if (difficulty < 75) {
            return context.getString(R.string.difficulty_medium);
        } else if (difficulty < 100) {
            return context.getString(R.string.difficulty_hard);
        } else if (difficulty < 150) {
            return context.getString(R.string.difficulty_very_hard);
        } else if (difficulty < 200) {
            return context.getString(R.string.difficulty_extremely_hard);
        }

        return "";
    }

    /**
     * Builds the emoji from two UTF-16 surrogate escapes, so the single displayed character has
     * length 2 as a Java String.
     */
    public static String lightBulbUtf16Workaround() {
        return "\ud83d\udca1";
    }

}
