/*
 * Declares episode, level and bundle operations as signatures only, so results, shared state and
 * any required call order are set by whichever class implements it.
 */
package com.torvolia.app.episodes;

import android.content.Context;

import com.torvolia.app.model.SocialPuzzle;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface EpisodeManager {

	/**
	 * Neither fetch method returns data; any loaded episodes are read back through getEpisodeList
	 * or the other getters.
	 */
	void fetchEpisodeList();
	void fetchEpisodeListFromServer();
	List<Episode> getEpisodeList();
	int getNumberOfLevels();
    int getCurrentFreeLevelIndex();
	Episode getEpisodeById(String id);
	Episode getEpisodeAt(int index);
	Episode nextEpisode(Episode previousEpisode);
	Level getLevelAt(int index);
	List<Level> getUnsolvedFreeLevels();
	Level nextFreePuzzle();
	Level preNextFreePuzzle();
	/**
	 * Prices arrive as a String-to-String map and are read back as strings through
	 * getPriceForBundle.
	 */
	void setBundlePrices(Map<String, String> priceMap);
	void addPurchasedBundle(String bundleId);
	void setUnlockedEverything(boolean isUnlocked);
	List<PuzzliBundle> getBundleList();
    PuzzliBundle getBundleForEpisode(Episode episode);
	void addPurchasedBundles(List<String> availableIds);
	boolean isBundlePurchased(PuzzliBundle bundle);
    boolean isEpisodeLocked(Episode episode);
	boolean isUnlockedEverything();
	void addPurchasedEpisodes(List<String> availableIds);
	void addPurchasedEpisode(String id);
	void markEpisodeOpen(Episode episode);
	/**
	 * Level state calls take both the episode and the level, while markFreeLevelComplete below
	 * takes a level alone.
	 */
	void markLevelOpen(Episode episode, Level level);
	boolean isLevelComplete(Episode aEpisode, Level level);
	boolean isEpisodeComplete(Episode aEpisode);
	void markLevelComplete(Episode aEpisode, Level level);
	void markFreeLevelComplete(Level l);
    int numOfCompletedLevels(Episode episode);
	boolean isLevelInProgress(Episode episode, Level level);
	boolean isEpisodeInProgress(Episode episode);
	/**
	 * Both download methods take an Android Context, while the delete methods below need none.
	 */
	void downloadPuzzle(Context context, Level level);
	void deletePuzzle(Level level);
	void deletePuzzleFile(File file);
	String getPriceForBundle(String bundle);
	List<Episode> getEpisodes(String key);

	void downloadSocialPuzzle(Context context, SocialPuzzle puzzle);
}
