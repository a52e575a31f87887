/*
 * Episode-manager event that carries one Throwable in a public final field.
 */
package com.torvolia.app.episodes;

public final class EpisodesFromServerEvent extends EpisodeManagerEvent {
    public final Throwable error;

    protected EpisodesFromServerEvent(Throwable error) {
        this.error = error;
    }
}
