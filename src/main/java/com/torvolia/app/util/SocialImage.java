package com.torvolia.app.util;

import android.net.Uri;

import java.io.Serializable;

public class SocialImage implements Serializable {
    public static final long serialVersionUID = 1L;
    private Uri uri;
    private String origin;

    public SocialImage(Uri uri, String origin) {
        this.uri = uri;
        this.origin = origin;
    }

    public Uri getUri() {
        return uri;
    }

    public String getOrigin() {
        return origin;
    }
}
