/*
 * Wraps one episode load as a Callable so it can run off the calling thread. The constructor that
 * is used decides the route: the file-path constructor leaves assetManager and path null, and the
 * asset constructor leaves filePath null. call picks its route from that. Neither route passes
 * image or thumbnail directories, so levels loaded this way get null image and thumb paths.
 */
package com.torvolia.app.episodes;

import android.content.res.AssetManager;

import java.util.concurrent.Callable;

public class EpisodeParserCallable implements Callable<EpisodesAndLevels> {

    private EpisodeParser episodeParser;
    private AssetManager assetManager;
    private String path;
    private String filePath;

    public EpisodeParserCallable(EpisodeParser episodeParser, AssetManager assetManager, String path) {
        this.episodeParser = episodeParser;
        this.assetManager = assetManager;
        this.path = path;
    }

    public EpisodeParserCallable(EpisodeParser episodeParser, String filePath) {
        this.episodeParser = episodeParser;
        this.filePath = filePath;
    }

    @Override
    public EpisodesAndLevels call() throws Exception {
        // file path supersedes asset manager.
        if (filePath != null) {
            return episodeParser.loadEpisodes(filePath);
        } else {
            return episodeParser.loadEpisodes(assetManager, path);
        }
    }
}
