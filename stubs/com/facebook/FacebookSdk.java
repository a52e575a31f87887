// Stand-in for the Facebook SDK's FacebookSdk: only the members this app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean sInitialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
