/*
 * Pairs an image Uri with an origin string in a Serializable form, storing the Uri as text and
 * parsing it back on each getUri call; a null Uri stays null both ways.
 */
package com.torvolia.app.util;

import android.net.Uri;

import java.io.Serializable;

public class SocialImage implements Serializable {
    public static final long serialVersionUID = 1L;
    // Kept as its text, since Uri itself is not Serializable.
    private String uri;
    private String origin;

    public SocialImage(Uri uri, String origin) {
        this.uri = uri != null ? uri.toString() : null;
        this.origin = origin;
    }

    public Uri getUri() {
        return uri != null ? Uri.parse(uri) : null;
    }

    public String getOrigin() {
        return origin;
    }
}
