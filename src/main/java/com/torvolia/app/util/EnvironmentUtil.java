package com.torvolia.app.util;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

import com.torvolia.app.episodes.Constants;

/**
 * Screen measures of the device the app runs on.
 */
public final class EnvironmentUtil {

    private EnvironmentUtil() {
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Distance between two points given in pixels, in dp.
     */
    public static float distance(float x1, float y1, float x2, float y2, Context context) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return distanceInPx / context.getResources().getDisplayMetrics().density;
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * 100 times the long side over the short side, truncated: 16:9 gives 177, 4:3 gives 133.
     */
    public static int aspectRatio(int width, int height) {
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        return (int) (100L * longSide / shortSide);
    }

    /**
     * The screen's ratio tag, as {@link Constants#aspectRatioString(int)} gives it.
     */
    public static String getScreenRatio(Context context) {
        Point size = getScreenSize(context);
        return Constants.aspectRatioString(aspectRatio(size.x, size.y));
    }
}
