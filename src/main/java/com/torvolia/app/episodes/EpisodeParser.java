/*
 * Contract for loading episodes and their levels from a bundled plist asset or from a file path,
 * optionally naming image and thumbnail directories.
 */
package com.torvolia.app.episodes;

import android.content.res.AssetManager;

public interface EpisodeParser {
    EpisodesAndLevels loadEpisodes(final AssetManager am, final String plistFileName);

    EpisodesAndLevels loadEpisodes(final AssetManager am, final String plistFileName,
                                   final String imagesDirPath, final String thumbsDirPath);

    EpisodesAndLevels loadEpisodes(final String filePath);
}
