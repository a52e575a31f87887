/*
 * Episode-manager event that carries one Throwable in a public final field.
 */
package com.torvolia.app.episodes;

public final class EpisodesFromLocalEvent extends EpisodeManagerEvent {
    public final Throwable error;

    protected EpisodesFromLocalEvent(Throwable error) {
        this.error = error;
    }
}
