package com.torvolia.app.util;

import android.net.Uri;

/**
 * Helper utilities for working with URI's
 */
public class UriUtil {
    /**
     * A convenient way to produce the string equivalent of an URI
     * for a file in the app's assets dir.
     *
     * @param assetPath - path to file within assets dir
     * @return a Uri string to the asset
     */
    public static String uriStringFromAssetPath(String assetPath) {
        return "file:///android_asset/" + assetPath;
    }

    public static Uri fromAssetPath(String assetPath) {
        return Uri.parse(uriStringFromAssetPath(assetPath));
    }
}
