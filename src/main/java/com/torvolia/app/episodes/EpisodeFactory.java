package com.torvolia.app.episodes;

import android.content.Context;

import com.android.volley.toolbox.Volley;

import de.greenrobot.event.EventBus;

/**
 * Factory class, for convenience
 */
public final class EpisodeFactory {

    /**
     * One manager is shared by every caller for the life of the process.
     */
    private static volatile EpisodeManagerImpl sharedManager = null;

    /**
     * Factory for creating a new parser
     *
     * @return a parser ready for the task at hand
     */
    public static EpisodeParser createParser() {
        // Each call returns a new parser; nothing is shared between calls.
        return new EpisodeParserImpl();
    }

    /**
     * Obtain instance to EpisodeManager that is managing the loading of information
     *
     * @param context non null context
     * @param bus event bus
     * @return a ready to use manager
     */
    public static EpisodeManager obtainManager(Context context, EventBus bus) {
        // Only the first caller's context and bus build the manager; arguments from later calls
        // are ignored.
        if (sharedManager == null) {
            synchronized (EpisodeManager.class) {
                if (sharedManager == null) {
                    sharedManager = new EpisodeManagerImpl(context, bus, Volley.newRequestQueue(context));
                }
            }
        }

        return sharedManager;
    }
}
