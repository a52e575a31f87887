package com.torvolia.app.episodes;

import java.util.List;

/**
 * notification, that we have all available data from the server
 */
public final class BundlesFromServerEvent {

    /**
     * Posted once the server reply is handled; error holds the failure cause, if any.
     */
    public final List<PuzzliBundle> bundles;
    public final Throwable error;

    public BundlesFromServerEvent(final List<PuzzliBundle> bundles, final Throwable error) {
        this.bundles = bundles;
        this.error = error;
    }
}
