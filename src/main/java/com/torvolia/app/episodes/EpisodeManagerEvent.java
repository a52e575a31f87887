/*
 * Abstract base type with no state, built only through its protected constructor by subclasses.
 */
package com.torvolia.app.episodes;

public abstract class EpisodeManagerEvent {

    protected EpisodeManagerEvent() {
        super();
    }

}
