package com.torvolia.app.episodes;

import java.util.List;

/**
 * notification, that we have all available data from local storage
 */
public final class BundlesFromLocalEvent {

    /**
     * Posted once local storage has been read; error holds the failure cause, if any.
     */
    public final List<PuzzliBundle> bundles;
    public final Throwable error;

    public BundlesFromLocalEvent(final List<PuzzliBundle> bundles, final Throwable error) {
        this.bundles = bundles;
        this.error = error;
    }
}
