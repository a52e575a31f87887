/*
 * Lazily builds one shared AppConfiguration with a new Volley request queue and the given
 * EventBus, using double-checked locking on the AppConfiguration class object. Later calls ignore
 * their arguments and return the first instance.
 */
package com.torvolia.app.model;

import android.content.Context;

import com.android.volley.toolbox.Volley;

import de.greenrobot.event.EventBus;

public final class AppConfigFactory {

    private static volatile AppConfiguration sharedManager = null;

    public static AppConfiguration obtainManager(Context context, EventBus eventBus) {

        if (sharedManager == null) {
            synchronized (AppConfiguration.class) {

                if (sharedManager == null) {
                    sharedManager = new AppConfiguration(context, Volley.newRequestQueue(context), eventBus);
                }
            }
        }
        return sharedManager;
    }
}
