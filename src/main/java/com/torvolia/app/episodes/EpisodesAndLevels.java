/*
 * Holds the two lists produced by one parse: episodes in plist order, and the flat level list
 * sorted by global index.
 */
package com.torvolia.app.episodes;

import java.util.List;

public class EpisodesAndLevels {
    private List<Episode> episodes;
    private List<Level> levels;

    public EpisodesAndLevels(List<Episode> episodes, List<Level> levels) {
        this.episodes = episodes;
        this.levels = levels;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public List<Level> getLevels() {
        return levels;
    }
}
