/*
 * Marker subtype of EpisodeManagerEvent with no fields or behaviour.
 */
package com.torvolia.app.episodes;

public class EpisodeUnlockedEvent extends EpisodeManagerEvent {
}
