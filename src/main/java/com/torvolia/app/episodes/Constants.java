package com.torvolia.app.episodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants for the Episode manager related class, path's, model names, etc..
 */
public final class Constants {

    public static final String BASE_URL = "http://stock.photos.example/";
    public static final String HELP_PACK_URL = "http://app.example/a/help_pack";
    /**
     * Keys are the integers from EnvironmentUtil.aspectRatio; only these three ratios have their
     * own tag.
     */
    public static final Map<Integer, String> ASPECT_RATIOS = new HashMap<Integer, String>();

    static {
        ASPECT_RATIOS.put(177, "169");
        ASPECT_RATIOS.put(150, "23");
        ASPECT_RATIOS.put(133, "34");
    }

    /**
     * Get a string representing aspect ratio of device
     *
     * @param screenRatio ratio as given by {@link com.torvolia.app.util.EnvironmentUtil#aspectRatio(int, int)}
     * @return a non-empty ratio
     */
    public static String aspectRatioString(final int screenRatio) {
        String ratio = ASPECT_RATIOS.get(screenRatio);
        // Any ratio not listed, e.g. 160, falls back to "169", so the result is never null.
        if (ratio == null) {
            ratio = "169";
        }

        return ratio;
    }
}
