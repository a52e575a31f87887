/*
 * Maps a difficulty value onto one of six difficulty circle drawables by fixed bands, the same
 * band edges I18nUtil uses for its labels.
 */
package com.torvolia.app.util;

import com.torvolia.app.R;

public class DrawableUtil {

    /**
     * Bands are upper-exclusive: below 20 gives circle 1, 20 to 49 circle 2, and so on up to 150
     * to 199 for circle 6. Values of 200 or more return null, and negatives fall into the first
     * band.
     */
    public static Integer hardnessResourceId(int difficulty) {
        if (difficulty < 20) {
            return R.drawable.difficulty_circle_1;
        } else if (difficulty < 50) {
            return R.drawable.difficulty_circle_2;
        } else if (difficulty < 75) {
            return R.drawable.difficulty_circle_3;
        } else if (difficulty < 100) {
            return R.drawable.difficulty_circle_4;
        } else if (difficulty < 150) {
            return R.drawable.difficulty_circle_5;
        } else if (difficulty < 200) {
            return R.drawable.difficulty_circle_6;
        }

        return null;
    }

}
