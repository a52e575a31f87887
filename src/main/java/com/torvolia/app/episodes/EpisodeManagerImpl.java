/*
 * Tracks a player's progress through episodes and their levels: which are open, completed or
 * bought, plus a separate free-play position in a flat level list, all kept in SharedPreferences
 * so it survives restarts. The constructor loads the saved string sets into memory, and the mark
 * and add methods write the changed set back. Episode and level catalogs come from a plist parsed
 * by an executor task, first the copy in app assets, then one fetched with Volley and saved to
 * disk. Each finished parse posts an event carrying null or the error, and once the server catalog
 * is non-empty every list lookup uses it instead of the bundled one. A stored unlocked-everything
 * flag makes every episode and level count as open.
 */
package com.torvolia.app.episodes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.AppConfiguration;
import com.torvolia.app.model.SocialPuzzle;
import com.torvolia.app.network.DownloaderService;
import com.torvolia.app.nonblocking.FutureHandler;
import com.torvolia.app.nonblocking.NonBlockingExecutor;
import com.torvolia.app.nonblocking.NonBlockingFuture;
import com.torvolia.app.util.FileUtil;
import com.torvolia.app.webservices.ClientEnvironment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

public class EpisodeManagerImpl implements EpisodeManager{
	
	private static final String TAG = EpisodeManagerImpl.class.toString();
	public static final String PREFS_NAME = "episodes_preferences";
	/**
	 * Built once, when the class loads, from whatever environment is current at that moment; the
	 * server fetch requests this address.
	 */
	private static final String PLIST_URL = ClientEnvironment.currentEnvironment().relativeS3Url("episodes.plist");
	private static final String PLIST_MD5_URL = PLIST_URL + ".md5";
	private static final String COMPLETED_EPISODES_KEY = "completed_episodes";
	private static final String COMPLETED_BUNDLES_KEY = "completed_bundles";
	private static final String COMPLETED_LEVELS_KEY = "completed_levels";
	private static final String OPEN_EPISODES_KEY = "open_episodes";
	private static final String OPEN_BUNDLES_KEY = "open_bundles";
	private static final String MD5_EPISODES_PLIST = "md5_episodes_plist";
	private static final String OPEN_LEVELS_KEY = "open_levels";
	private static final String FREE_LEVEL_INDEX = "free_level_index";
	
	
	/**
	 * Completed episodes are held by id, though lookups also accept a title. Levels are held by a
	 * key of the form "episodeId-levelIndex", such as "ep3-2", and completion lookups also accept
	 * "episodeTitle-levelTitle".
	 */
	private final Set<String> mCompletedEpisodes = new HashSet<String>();
	private final Set<String> mCompletedLevels = new HashSet<String>(); 
	private final Set<String> mOpenEpisodes = new HashSet<String>();
	private final Set<String> mOpenLevels = new HashSet<String>();
	private final Set<String> mOpenBundles = new HashSet<String>();
	private final Set<String> mCompletedBundles = new HashSet<String>();
	
	/**
	 * The bundled catalog and the server catalog are kept apart; chooseEpisodes and chooseLevels
	 * pick between them on every call.
	 */
	private final List<Episode> mEpisodes = new ArrayList<Episode>();
	private final List<Episode> mEpisodesFromServer = new ArrayList<Episode>();
	private final List<Level> mLevels = new ArrayList<Level>();
	private final List<Level> mLevelsFromServer = new ArrayList<Level>();
	private final Map<String, String> mBundlePrices = new HashMap<String,String>();
	
	private final RequestQueue mRequestQueue;
	private final SharedPreferences mPreferences;
	private final SharedPreferences mPaymentPreferences;
	private final EventBus mEventBus;
	private final AssetManager mAssetManager;
	private final AppConfiguration mAppConfiguration;
	
	/**
	 * Index into the chosen flat level list for free play; -1 means nothing is stored yet.
	 */
	private int mCurrentFreeLevel;
	/**
	 * Read from and written to the payment preferences file, not the episode one.
	 */
	private boolean mUnlockedEverything;
	
	
	public EpisodeManagerImpl(Context context, EventBus eventBus, RequestQueue requestQueue){
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mPaymentPreferences = context.getSharedPreferences("payment_manager_preferences", Context.MODE_PRIVATE);
		mUnlockedEverything = mPaymentPreferences.getBoolean("unlocked_everything", false);
		mCurrentFreeLevel = mPreferences.getInt(FREE_LEVEL_INDEX, -1);
		mRequestQueue = requestQueue;
		mEventBus = eventBus;
		mAssetManager = context.getAssets();
		mAppConfiguration = AppConfigFactory.obtainManager(context, eventBus);
		
		// Completed sets must be loaded before the open sets, because when no open set has been
		// saved yet, the open set is seeded from the completed one.
		loadCompletedEpisodes();
		loadOpenEpisodes(mCompletedEpisodes);
		
		loadCompletedLevels();
		loadOpenLevels(mCompletedLevels);
		
		loadOpenBundles();
		
		
	}
	
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#isEpisodeComplete(com.torvolia.app.episodes.Episode)
	 */
	@Override
	public boolean isEpisodeComplete(Episode episode) {
		return mCompletedEpisodes.contains(episode.getEpisodeId()) ||
				mCompletedEpisodes.contains(episode.getTitle());
	}
	
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#isLevelComplete(com.torvolia.app.episodes.Episode, com.torvolia.app.episodes.Level)
	 */
	@Override
	public boolean isLevelComplete(Episode episode, Level level){
		// Checks both key forms, so a level stored under either one counts as complete.
		return mCompletedLevels.contains(getLevelKey(episode,  level))||
				mCompletedLevels.contains(getLevelKeyOld(episode, level));
	}
	
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#markLevelComplete(com.torvolia.app.episodes.Episode, com.torvolia.app.episodes.Level)
	 */
	@Override
	public void markLevelComplete(Episode episode, Level level){
		// Only the id-and-index key is added here; the completeness loop below still sees levels
		// that were stored under title keys.
		mCompletedLevels.add(getLevelKey(episode, level));
		boolean levelsComplete = true;
		for (Level curLevel : episode.getLevels()){
			if (!isLevelComplete(episode, curLevel)){
				levelsComplete = false;
				break;
			}
		}
		// When the last incomplete level is finished, the episode is marked complete and no
		// further level is opened. Otherwise the level at index + 1 is opened, when there is one,
		// so level indexes must run 0..n-1 in the same order as getLevels().
		if (levelsComplete){
			mCompletedEpisodes.add(episode.getEpisodeId());
			writeCompletedEpisodes();
		} else if (level.getLevelIndex() < episode.getLevels().size() - 1) {
			mOpenLevels.add(getLevelKey(episode, episode.getLevelAt(level.getLevelIndex() + 1)));
			writeOpenLevels();
		}
		writeCompletedLevels();
	}
	
	/**
	 * For every episode that is in progress, opens each level whose previous level is complete
	 * while it is not. For example, with levels 0 and 1 complete and 2 not, level 2 is opened.
	 * Only the in-memory set changes; nothing is written here.
	 */
	private void openNextAfterCompletedEpisode(){
		List<Episode> episodes = chooseEpisodes();
		for (Episode episode : episodes){
			if (isEpisodeInProgress(episode)){
				for (Level curLevel : episode.getLevels()){
					if (curLevel.getLevelIndex() < episode.getLevels().size() - 1){
						Level nextLevel = episode.getLevelAt(curLevel.getLevelIndex() + 1);
						if (isLevelComplete(episode, curLevel) && !isLevelComplete(episode, nextLevel)){
							mOpenLevels.add(getLevelKey(episode, nextLevel));
						}
					}
				}
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#fetchEpisodeList()
	 */
	@Override
	public void fetchEpisodeList(){
		// Each fetch builds its own single-thread executor, and both handler paths shut it down
		// once the result is handled.
		NonBlockingExecutor executor = new NonBlockingExecutor(Executors.newSingleThreadExecutor());
		EpisodeParser parser = EpisodeFactory.createParser();
		NonBlockingFuture<EpisodesAndLevels> task = executor.submitNonBlocking(new EpisodeParserCallable(parser, mAssetManager, "episodes.plist"));
		task.setHandler(new FutureHandler<EpisodesAndLevels>() {

			@Override
			public void onSuccess(EpisodesAndLevels result) {
				// The parser gives null for a missing or malformed plist: that is a failure.
				if (result == null) {
					onFailure(new IOException("No episodes in the bundled plist"));
					return;
				}
				// Results are appended to the bundled lists before progress is adjusted, because
				// the two calls below read those lists through chooseEpisodes and chooseLevels.
				mEpisodes.addAll(result.getEpisodes());
				mLevels.addAll(result.getLevels());
				openNextAfterCompletedEpisode();
				updateFromNonBundlesVersion();
				// The null argument tells subscribers the load succeeded.
				mEventBus.post(new EpisodesFromLocalEvent(null));
				executor.shutdown();
				
			}

			@Override
			public void onFailure(Throwable e) {
				mEventBus.post(new EpisodesFromLocalEvent(e));
				executor.shutdown();
				
			}
		});
	}
	
	/**
	 * Moves the free-play index up to the count of open levels when it is behind it, but keeps it
	 * inside the level list. With index -1, 3 open levels and 10 levels it becomes 3; with 10 open
	 * levels and 10 levels it becomes 9. An index at or above the open count is left alone.
	 */
	private void updateFromNonBundlesVersion(){
		List<Level> levels = chooseLevels();
		int openLevelsSize = mOpenLevels.size();
		if (mCurrentFreeLevel < openLevelsSize){
			if (openLevelsSize > 0 && openLevelsSize < levels.size()){
				mCurrentFreeLevel = openLevelsSize;
			}
			else if (openLevelsSize > 0) {
				mCurrentFreeLevel = openLevelsSize - 1;
			}
		}
	}

	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#downloadPuzzle(android.content.Context, com.torvolia.app.episodes.Level)
	 */
	@Override
	public void downloadPuzzle(Context context, Level level) {
		// A file of zero length counts as missing: it is deleted and downloaded again. A file that
		// exists with content is never fetched.
		File puzzleFile = level.getPuzzleFile();
		if (!puzzleFile.exists() || puzzleFile.length() <= 0)
		{
			if (puzzleFile.exists()){
				puzzleFile.delete();
			}
			URL url = null;
			try{
				url = new URL(level.getUrl());
			} catch (MalformedURLException e){
				// A malformed level URL is rethrown unchecked, so the caller gets no download and
				// an exception instead.
				throw new RuntimeException(e);
			}
			DownloaderService.downloadFile(context, url, puzzleFile);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#downloadSocialPuzzle(android.content.Context, com.torvolia.app.model.SocialPuzzle)
	 */
	@Override
	public void downloadSocialPuzzle(Context context, SocialPuzzle puzzle){
		// Follows the same rule as downloadPuzzle, but the address comes from the puzzle's image
		// source.
		File puzzleFile = puzzle.getPuzzleFile();
		if (!puzzleFile.exists() || puzzleFile.length() <= 0){
			if (puzzleFile.exists()){
				puzzleFile.delete();
			}
			URL url = null;
			try{
				url = new URL(puzzle.getImageSrc());
				
			}catch (MalformedURLException e){
				throw new RuntimeException(e);
			}
			DownloaderService.downloadFile(context, url, puzzleFile);
		}
	}
	

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#nextEpisode(com.torvolia.app.episodes.Episode)
	 */
	@Override
	public Episode nextEpisode(Episode episode) {
		List<Episode> episodes = chooseEpisodes();
		Episode nextEpisode;
		// An episode index of -1 asks for the first episode of the chosen list.
		if (episode.getEpisodeIndex() == -1){
			nextEpisode = episodes.get(0);
		} else {
			// The position comes from List.indexOf, so it relies on Episode.equals. An episode
			// missing from the list, or the last one, gives null.
			int episodeIndex = episodes.indexOf(episode);
			if (episodeIndex != -1){
				if (episodeIndex + 1 < episodes.size()){
					nextEpisode = episodes.get(episodeIndex + 1);
				} else {
					nextEpisode = null;
				}
			} else{
				nextEpisode = null;
			}
		}
		return nextEpisode;
	}

	private void loadCompletedLevels(){
		// A missing key yields null and leaves the set empty.
		Set<String> levels = mPreferences.getStringSet(COMPLETED_LEVELS_KEY, null);
		if ( levels != null){
			mCompletedLevels.addAll(levels);
		}
	}
	
	private String getLevelKeyOld(Episode episode, Level level){
		return episode.getTitle() + "-" + level.getTitle();
	}
	
	private String getLevelKey(Episode episode, Level level){
		return episode.getEpisodeId() + "-" + level.getLevelIndex();
	}
	
	private void writeCompletedLevels(){
		// apply() writes in the background; the in-memory set is already up to date, so reads here
		// do not wait for the write.
		mPreferences.edit().putStringSet(COMPLETED_LEVELS_KEY, mCompletedLevels).apply();
	}
	
	private void loadCompletedEpisodes(){
		Set<String> episodes = mPreferences.getStringSet(COMPLETED_EPISODES_KEY, null);
		if (episodes != null){
			mCompletedEpisodes.addAll(episodes);
		}
	}
	
	private void loadOpenEpisodes(Set<String> completedEpisodes){
		Set<String> episodes = mPreferences.getStringSet(OPEN_EPISODES_KEY, null);
		// Seeding from the completed set applies only when no open set has ever been saved. Once
		// one exists, only the saved set is used.
		if (episodes == null && !completedEpisodes.isEmpty()){
			mOpenEpisodes.addAll(completedEpisodes);
		}
		if (episodes != null){
			mOpenEpisodes.addAll(episodes);
		}
	}
	
	private void loadOpenLevels(Set<String> completedLevels){
		Set<String> levels = mPreferences.getStringSet(OPEN_LEVELS_KEY, null);
		if (levels == null && !completedLevels.isEmpty()){
			mOpenLevels.addAll(completedLevels);
		}
		if (levels != null){
			mOpenLevels.addAll(levels);
		}
	}
	
	private void loadOpenBundles(){
		Set<String> bundles = mPreferences.getStringSet(OPEN_BUNDLES_KEY, null);
		if (bundles != null){
			mOpenBundles.addAll(bundles);
		}
	}
	
	private void writeCompletedEpisodes(){
		mPreferences.edit().putStringSet(COMPLETED_EPISODES_KEY,mCompletedEpisodes).apply();
	}
	
	private void writeOpenEpisodes(){
		mPreferences.edit().putStringSet(OPEN_EPISODES_KEY, mOpenEpisodes).apply();
	}
	
	private void writeOpenLevels(){
		mPreferences.edit().putStringSet(OPEN_LEVELS_KEY, mOpenLevels).apply();
	}
	
	private void writeOpenBundles(){
		mPreferences.edit().putStringSet(OPEN_BUNDLES_KEY, mOpenBundles).apply();
	}
	
	private void writeCompletedBundles(){
		mPreferences.edit().putStringSet(COMPLETED_BUNDLES_KEY, mCompletedBundles).apply();
	}

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getEpisodeAt(int)
	 */
	@Override
	public Episode getEpisodeAt(int episodeIndex) {
		Episode episode = null;
		List<Episode> episodes = chooseEpisodes();
		// With 3 episodes, index 2 returns the third and index 5 returns the first.
		if (!episodes.isEmpty() && episodeIndex >= 0){
			if (episodeIndex >= episodes.size()){
				// Only an index past the end falls back to the first episode. An empty list or a
				// negative index gives null.
				episode = episodes.get(0);
			} else {
				episode = episodes.get(episodeIndex);
			}
		}
		return episode;
	}

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getEpisodeById(java.lang.String)
	 */
	@Override
	public Episode getEpisodeById(String episodeId) {
		Episode episode = null;
		List<Episode> episodes = chooseEpisodes();
		for ( Episode curEpisode : episodes){
			// Ids match without regard to case; null is returned when none matches.
			if (curEpisode.getEpisodeId().equalsIgnoreCase(episodeId)){
				episode = curEpisode;
				break;
			}
		}

		return episode;
	}
	
	/**
	 * Matches ids the same way as getEpisodeById but returns the title, or null.
	 */
	public String getEpisodeNameById(String episodeId){
		String episodeName = null;
		List<Episode> episodes = chooseEpisodes();
		for (Episode curEpisode : episodes){
			if (curEpisode.getEpisodeId().equalsIgnoreCase(episodeId)){
				episodeName = curEpisode.getTitle();
				break;
			}
		}
		return episodeName;
	}

	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#isEpisodeLocked(com.torvolia.app.episodes.Episode)
	 */
	@Override
	public boolean isEpisodeLocked(Episode episode) {
		// A null episode counts as unlocked. Otherwise an episode is locked only when it is
		// neither complete nor in progress.
		boolean isLocked = false;
		if (episode != null){
			boolean complete = isEpisodeComplete(episode);
			boolean inProgress = isEpisodeInProgress(episode);
			if (!complete && !inProgress){
				isLocked = true;
			} 
		}
		return isLocked;
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getEpisodes(java.lang.String)
	 */
	@Override
	public List<Episode> getEpisodes(String bundleId){
		// Returns a new list, empty when no episode names the bundle; the chosen catalog itself is
		// not changed.
		List<Episode> episodes = chooseEpisodes();
		List<Episode> filteredEpisodes = new ArrayList<Episode>();
		for (Episode episode : episodes){
			Set<String> bundleIds = episode.getBundleIds();	
			if (bundleIds.contains(bundleId)){
				filteredEpisodes.add(episode);
			}
		}
		return filteredEpisodes;
	}
	
	/**
	 * Ids come from the catalog chosen at call time, so with none loaded the result is empty.
	 */
	private List<String> getEpisodeIds(String bundleId){
		List<Episode> episodes = chooseEpisodes();
		List<String> episodeIds = new ArrayList<String>();
		for (Episode episode : episodes){
			Set<String> bundleIds = episode.getBundleIds();	
			if (bundleIds.contains(bundleId)){
				episodeIds.add(episode.getEpisodeId());
			}
		}
		return episodeIds;
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#preNextFreePuzzle()
	 */
	@Override
	public Level preNextFreePuzzle(){
		// Returns the level just before the current free-play index, or null while the index is -1
		// or 0. With index 4 it returns the level at 3.
		List<Level> levels = chooseLevels();
		Level previousFreeLevel = null;
		if (mCurrentFreeLevel != -1 && mCurrentFreeLevel != 0){
			while(levels.isEmpty()){
				levels = chooseLevels();
			}
			previousFreeLevel = levels.get(mCurrentFreeLevel - 1);
		}
		return previousFreeLevel;
	}

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#nextFreePuzzle()
	 */
	@Override
	public Level nextFreePuzzle() {
		List<Level> levels = chooseLevels();
		// -1 is treated as the first level; the change stays in memory and is not written.
		if (mCurrentFreeLevel == -1) {
			mCurrentFreeLevel = 0;
		}
		while(levels.isEmpty()){
			levels = chooseLevels();
		}
		return levels.get(mCurrentFreeLevel);
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#markFreeLevelComplete(com.torvolia.app.episodes.Level)
	 */
	@Override
	public void markFreeLevelComplete(Level level) {
		List<Level> levels = chooseLevels();
		// The next index is one past the finished level, capped at the last level. With 10 levels,
		// finishing level 4 gives 5 and finishing level 9 stays at 9. A level not in the list has
		// index -1 and so gives 0.
		int levelIndex = levels.indexOf(level);
		int nextLevelIndex = levelIndex + 1;
		if (nextLevelIndex >= levels.size()){
			nextLevelIndex = levels.size() - 1;
		}
		mCurrentFreeLevel = nextLevelIndex;
		mPreferences.edit().putInt(FREE_LEVEL_INDEX, nextLevelIndex).apply();
	}

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getUnsolvedFreeLevels()
	 */
	@Override
	public List<Level> getUnsolvedFreeLevels() {
		List<Level> levels = chooseLevels();
		// Copies the levels from the current free-play index to the end; with index 3 of 10 that
		// is 7 levels. The index must be 0 or more.
		List<Level> unsolvedLevels = new ArrayList<Level>(levels.subList(mCurrentFreeLevel, levels.size()));
		return unsolvedLevels;
	}

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getBundleForEpisode(com.torvolia.app.episodes.Episode)
	 */
	@Override
	public PuzzliBundle getBundleForEpisode(Episode episode){
		String bundleId = null;
		PuzzliBundle bundle = null;
		
		// Uses the first id the episode's set yields. With more than one id, which one comes first
		// depends on the set's iteration order. Null is returned when there are no ids or the
		// configuration has no bundle for the id.
		Iterator<String> iterator = episode.getBundleIds().iterator();
		if (iterator.hasNext()){
			bundleId = iterator.next();
		}
		if (bundleId != null){
			bundle = mAppConfiguration.getBundle(bundleId);
		}
		return bundle;
		
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getBundleList()
	 */
	@Override
	public List<PuzzliBundle> getBundleList(){
		return mAppConfiguration.getBundles();
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#deletePuzzle(com.torvolia.app.episodes.Level)
	 */
	@Override
	public void deletePuzzle(Level level){
		File puzzleFile = level.getPuzzleFile();
		if (puzzleFile.exists()){
			puzzleFile.delete();
		}
	}

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#deletePuzzleFile(java.io.File)
	 */
	@Override
	public void deletePuzzleFile(File puzzleFile){
		if (puzzleFile.exists()){
			puzzleFile.delete();
		}
	}

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#markEpisodeOpen(com.torvolia.app.episodes.Episode)
	 */
	@Override
	public void markEpisodeOpen(Episode episode) {
		mOpenEpisodes.add(episode.getEpisodeId());
		writeOpenEpisodes();
	}

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#markLevelOpen(com.torvolia.app.episodes.Episode, com.torvolia.app.episodes.Level)
	 */
	@Override
	public void markLevelOpen(Episode episode, Level level) {
		mOpenLevels.add(getLevelKey(episode, level));
		writeOpenLevels();
	}

	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#fetchEpisodeListFromServer()
	 */
	@Override
	public void fetchEpisodeListFromServer(){
		// Runs once the saved plist path arrives; the server catalog is parsed from that file on a
		// fresh single-thread executor.
		Response.Listener<String> listener = new Response.Listener<String>(){

			@Override
			public void onResponse(final String path) {
				NonBlockingExecutor executor = new NonBlockingExecutor(Executors.newSingleThreadExecutor());
				EpisodeParser parser = EpisodeFactory.createParser();
				NonBlockingFuture<EpisodesAndLevels> task = executor.submitNonBlocking(new EpisodeParserCallable(parser, path));
				task.setHandler(new FutureHandler<EpisodesAndLevels>() {

					@Override
					public void onSuccess(EpisodesAndLevels result) {
						if (result == null) {
							onFailure(new IOException("No episodes in the server plist"));
							return;
						}
						// Unlike the bundled load, the free-play index is not adjusted here.
						mEpisodesFromServer.addAll(result.getEpisodes());
						mLevelsFromServer.addAll(result.getLevels());
						openNextAfterCompletedEpisode();
						
						mEventBus.post(new EpisodesFromServerEvent(null));
						executor.shutdown();
						
					}

					@Override
					public void onFailure(Throwable e) {
						executor.shutdown();
						mEventBus.post(new EpisodesFromServerEvent(e));
						
					}
				});
				
			}
			
			
			
		};
		
		// Network and parse failures, including the ParseError from parseNetworkResponse, reach
		// subscribers through this listener.
		Response.ErrorListener errorListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mEventBus.post(new EpisodesFromServerEvent(volleyError));
				
			}
			
		};
		
		MyStringRequest stringRequest = new MyStringRequest(Request.Method.GET, PLIST_URL, listener, errorListener);
		mRequestQueue.add(stringRequest);
	}
		

	/**
	 * Volley request that stores the response body as a file and hands the file's path to the
	 * listener in place of the body text.
	 */
	private class MyStringRequest extends StringRequest {

		public MyStringRequest(int method, String url,
				Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(method, url, listener, errorListener);
			
		}
		
		@Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }
		
		/* (non-Javadoc)
		 * @see com.android.volley.toolbox.StringRequest#parseNetworkResponse(com.android.volley.NetworkResponse)
		 */
		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response){
			// Each fetch overwrites the same data/episodes.plist under the application directory.
			File dataDir = new File(FileUtil.applicationDir(), "data");
			dataDir.mkdirs();
			File episodesPlist = new File(dataDir, "episodes.plist");
			OutputStream os = null;
			try {
				os = new FileOutputStream(episodesPlist);
				IOUtils.write(response.data, os);
			} catch (IOException e) {
				// The partly written file is removed, and the error goes to the error listener,
				// not the success listener.
				episodesPlist.delete();
				return Response.error(new ParseError(e));
			} finally {
				IOUtils.closeQuietly(os);
			}
			
			// The listener receives the path of the saved plist, not its contents
			return Response.success(episodesPlist.getAbsolutePath(),
					HttpHeaderParser.parseCacheHeaders(response));
			
		}
		
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#numOfCompletedLevels(com.torvolia.app.episodes.Episode)
	 */
	@Override
	public int numOfCompletedLevels(Episode episode){
		// Counts with isLevelComplete, so levels stored under either key form are included.
		int count = 0;
		for (Level level : episode.getLevels()){
			if (isLevelComplete(episode, level)){
				count++;
			}
		}
		return count;
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#isEpisodeInProgress(com.torvolia.app.episodes.Episode)
	 */
	@Override
	public boolean isEpisodeInProgress(Episode episode){
		boolean inProgress = false;
		// The episode at index 0 is always in progress, whether or not it is complete. A complete
		// episode at any other index is never in progress.
		if (episode.getEpisodeIndex() == 0){
			inProgress = true;
		} else if (!isEpisodeComplete(episode)){
			if (mUnlockedEverything){
				inProgress = mUnlockedEverything;
			} else if (mOpenEpisodes.contains(episode.getEpisodeId()) ||
					mOpenEpisodes.contains(episode.getTitle())){
				inProgress = true;
			} else{
				inProgress = false;
			}
		} else {
			inProgress = false;
		}		return inProgress;
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#isLevelInProgress(com.torvolia.app.episodes.Episode, com.torvolia.app.episodes.Level)
	 */
	@Override
	public boolean isLevelInProgress(Episode episode, Level level){
		boolean inProgress = false;
		// Only the first level of episode 0 is always open. Any other level needs the unlocked
		// flag or an id-and-index key in the open set.
		if (episode.getEpisodeIndex() == 0 && level.getLevelIndex()==0){
			inProgress = true;
		} else if (isLevelComplete(episode, level)){
			inProgress = false;
		}else if (mUnlockedEverything){
			inProgress = mUnlockedEverything;
		} else {
			String levelKey = getLevelKey(episode, level);
			inProgress = mOpenLevels.contains(levelKey);
		}
		return inProgress;
	}


	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#addPurchasedEpisode(java.lang.String)
	 */
	@Override
	public void addPurchasedEpisode(String episodeId) {
		// The first level's key is built as "id-0", which matches getLevelKey for a level with
		// index 0, so a bought episode can start.
		mOpenEpisodes.add(episodeId);
		writeOpenEpisodes();
		mOpenLevels.add(episodeId + "-0");
		writeOpenLevels();
	}


	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#addPurchasedEpisodes(java.util.List)
	 */
	@Override
	public void addPurchasedEpisodes(List<String> episodeIds) {
		mOpenEpisodes.addAll(episodeIds);
		writeOpenEpisodes();
		for (String id : episodeIds){
			mOpenLevels.add(id + "-0");
		}
		writeOpenLevels();
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#addPurchasedBundle(java.lang.String)
	 */
	@Override
	public void addPurchasedBundle(String bundleId){
		// The bundle id is saved even when the catalog holds none of its episodes; in that case no
		// episode or level is opened.
		mOpenBundles.add(bundleId);
		writeOpenBundles();
		List<String> episodeIds = getEpisodeIds(bundleId);
		mOpenEpisodes.addAll(episodeIds);
		writeOpenEpisodes();
		for (String epId : episodeIds){
			mOpenLevels.add(epId + "-0");
		}
		writeOpenLevels();
	}

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getPriceForBundle(java.lang.String)
	 */
	@Override
	public String getPriceForBundle(String bundleId) {
		return mBundlePrices.get(bundleId);
	}


	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#setBundlePrices(java.util.Map)
	 */
	@Override
	public void setBundlePrices(Map<String, String> prices) {
		// Replaces all prices at once; a bundle left out of the new map returns null from
		// getPriceForBundle.
		synchronized(mBundlePrices){
			mBundlePrices.clear();
			mBundlePrices.putAll(prices);
		}
	}


	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#isBundlePurchased(com.torvolia.app.episodes.PuzzliBundle)
	 */
	@Override
	public boolean isBundlePurchased(PuzzliBundle bundle){
		// The unlocked flag wins even for a null bundle.
		if (mUnlockedEverything){
			return true;
		} else if (bundle == null){
			return false;
		} else {
			return mOpenBundles.contains(bundle.getBundleId());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#addPurchasedBundles(java.util.List)
	 */
	@Override
	public void addPurchasedBundles(List<String> boughtBundles) {
		mOpenBundles.addAll(boughtBundles);
		writeOpenBundles();
		// Works like addPurchasedBundle for each id, writing the episode and level sets after each
		// bundle.
		for (String bundleId : boughtBundles){
			List<String> episodeIds = getEpisodeIds(bundleId);
			mOpenEpisodes.addAll(episodeIds);
			writeOpenEpisodes();
			for (String epId : episodeIds){
				mOpenLevels.add(epId + "-0");
			}
			writeOpenLevels();
		}
	}


	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getEpisodeList()
	 */
	@Override
	public List<Episode> getEpisodeList() {
		return chooseEpisodes();
	}


	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#setUnlockedEverything(boolean)
	 */
	@Override
	public void setUnlockedEverything(boolean unlockedEverything) {
		mUnlockedEverything = unlockedEverything;
		// Stored under the same key the constructor reads, so the flag holds after a restart.
		writeUnlockEverything(unlockedEverything);
	}
	
	private void writeUnlockEverything(boolean unlockedEverything){
		mPaymentPreferences.edit().putBoolean("unlocked_everything", unlockedEverything).apply();
	}
	
	private List<Episode> chooseEpisodes(){
		List<Episode> result = null;
		// The server list wins once it has any episode; until then the bundled list is used, and
		// both are empty before any load finishes.
		if (!mEpisodesFromServer.isEmpty()){
			result = mEpisodesFromServer;
		} else {
			result = mEpisodes;
		}
		return result;
	}
	
	private List<Level> chooseLevels(){
		List<Level> result = null;
		if (!mLevelsFromServer.isEmpty()){
			result = mLevelsFromServer;
		} else {
			result = mLevels;
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getCurrentFreeLevelIndex()
	 */
	@Override
	public int getCurrentFreeLevelIndex(){
		return mCurrentFreeLevel;
	}


	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getNumberOfLevels()
	 */
	@Override
	public int getNumberOfLevels() {
		return chooseLevels().size();
	}

	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#getLevelAt(int)
	 */
	@Override
	public Level getLevelAt(int levelIndex) {
		List<Level> levels = chooseLevels();
		// Out-of-range indexes, negative ones included, give null instead of throwing.
		if (levelIndex >= 0 && levelIndex < levels.size()){
			return levels.get(levelIndex);
		} else {
			return null;
		}
	}


	/* (non-Javadoc)
	 * @see com.torvolia.app.episodes.EpisodeManager#isUnlockedEverything()
	 */
	@Override
	public boolean isUnlockedEverything() {
		return mUnlockedEverything;
	}

}
