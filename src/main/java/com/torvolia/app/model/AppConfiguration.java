/*
 * Holds game-wide settings: the difficulty levels, puzzle bundles, ad and unlock timing, and the
 * player's persisted difficulty progress. The constructor loads difficulties from a raw JSON
 * resource and restores the difficulty index, highest level and challenge flag from
 * SharedPreferences. fetchBundles fills the bundles from a second raw resource and posts
 * BundlesFromLocalEvent. loadAppConfigFromServer fetches a JSON config through Volley and parses
 * it off the callback thread via AppConfigParserCallable. On a complete result it replaces
 * difficulties, bundles and timing fields in place, then posts BundlesFromServerEvent. Each
 * progress change is written back to preferences with apply().
 */
package com.torvolia.app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvolia.app.R;
import com.torvolia.app.episodes.BundlesFromLocalEvent;
import com.torvolia.app.episodes.BundlesFromServerEvent;
import com.torvolia.app.episodes.PuzzliBundle;
import com.torvolia.app.nonblocking.FutureHandler;
import com.torvolia.app.nonblocking.NonBlockingExecutor;
import com.torvolia.app.nonblocking.NonBlockingFuture;
import com.torvolia.app.puzzle.LevelUp;
import com.torvolia.app.util.Prefs;
import com.torvolia.app.util.PrefsUtil;
import com.torvolia.app.webservices.ClientEnvironment;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

public class AppConfiguration {

    private EventBus mEventBus;

    private static final String TAG = AppConfiguration.class.toString();

    /**
     * Resolved once, when the class loads, from whichever ClientEnvironment is current at that
     * moment.
     */
    private static final String APP_CONFIG_URL = ClientEnvironment.currentEnvironment().relativeUrl("system/app_config");

    private final List<Difficulty> mDifficulties;

    /**
     * Milliseconds. The server sends seconds, which onSuccess multiplies by 1000.
     */
    private int mPauseBeforeTextShowsOnPuzzleComplete = 2000;

    private boolean mShowInterstitial = false;

    /**
     * Milliseconds, three minutes by default. isShowInterstitial compares it with the time since
     * the last interstitial.
     */
    private int mMinTimeBetweenInterstitials = 3 * 60 * 1000;

    /**
     * Seconds per episode index, and the last entry applies to every higher index. With this
     * default, every episode waits 60 seconds.
     */
    private int[] mUnlockEpisodeTimer = new int[] {60};

    private boolean mPurchaseAllEnabled = true;

    private boolean mShowBannerAds = false;

    /**
     * Default used until a successful server config supplies starting_help_packs.
     */
    private int mStartingHelpPacks = 5;

    private static final String PREF_DIFFICULTY_INDEX = "difficulty_index";

    private static final String PREF_HIGHEST_USER_LEVEL = "highest_user_level";

    private static final String PREF_CHALLENGES_ENABLED = "challenges_enabled";

    /**
     * Index into mDifficulties. The constructor and increaseDifficulty/decreaseDifficulty keep it
     * between 0 and the last index.
     */
    private int mDifficultyIndex;

    /**
     * Highest level recorded as reached. showLevelUp raises it by at most one per call.
     */
    private int mHighestUserLevel;

    private final SharedPreferences mPreferences;

    private final RequestQueue mRequestQueue;

    /**
     * Becomes true once the difficulty index reaches 10, and nothing in this class sets it back to
     * false.
     */
    private boolean mChallengesEnabled = false;

    /**
     * Shared mutable list. getBundles returns it directly, so fetchBundles and server updates
     * change what existing callers hold.
     */
    private final List<PuzzliBundle> mBundles = new ArrayList<PuzzliBundle>();

    public AppConfiguration(Context context, RequestQueue requestQueue, EventBus eventBus) {
        this.mEventBus = eventBus;

        mRequestQueue = requestQueue;

        // Must load before the preferences are read, because the clamp below needs the list size.
        mDifficulties = loadDifficulties(context);

        mPreferences = PrefsUtil.obtainPrefs(context);

        mDifficultyIndex = mPreferences.getInt(PREF_DIFFICULTY_INDEX, 0);

        mHighestUserLevel = mPreferences.getInt(PREF_HIGHEST_USER_LEVEL, 0);
        // If a difficulty index is stored but no highest level is, the index seeds the highest
        // level: index 4 with highest 0 becomes highest 4, which is then saved.
        if (mHighestUserLevel == 0 && mDifficultyIndex != 0) {
            mHighestUserLevel = mDifficultyIndex;
            writeHighestUserLevel();
        }

        // Clamps a stored index that is past the loaded list. For example, a stored 7 with 3
        // difficulties becomes 2 and is persisted.
        if (mDifficultyIndex >= mDifficulties.size()) {
            mDifficultyIndex = mDifficulties.size() - 1;
            writeDifficultyIndex();
        }

        mChallengesEnabled = mPreferences.getBoolean(PREF_CHALLENGES_ENABLED, false);
        // An index of 10 or more unlocks challenges permanently. The flag is written so it
        // survives a later decreaseDifficulty.
        if (mDifficultyIndex >= 10 && !mChallengesEnabled) {
            mChallengesEnabled = true;
            writeChallengesEnabled();
        }
    }

    /**
     * Linear, case-insensitive match on the bundle id. Returns the first match, or null when none
     * matches or the list is empty.
     */
    public PuzzliBundle getBundle(String bundleId) {
        PuzzliBundle bundle = null;

        for (PuzzliBundle b : mBundles) {
            if (b.getBundleId().equalsIgnoreCase(bundleId)) {
                bundle = b;
                break;
            }
        }

        return bundle;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public List<PuzzliBundle> getBundles() {
        return mBundles;
    }

    /**
     * Falls back to the last difficulty when the index is past the end. This can happen after a
     * server update replaces mDifficulties with a shorter list, because that update does not
     * re-clamp the index.
     */
    public Difficulty getCurrentDifficulty() {
        if (mDifficultyIndex >= mDifficulties.size()) {
            return mDifficulties.get(mDifficulties.size() - 1);
        }

        return mDifficulties.get(mDifficultyIndex);
    }

    public int getCurrentDifficultyLevel() {
        return mDifficultyIndex;
    }

    /**
     * No bounds check: an index outside mDifficulties throws IndexOutOfBoundsException.
     */
    public Difficulty getDifficultyAt(int difficultyIndex) {
        return mDifficulties.get(difficultyIndex);
    }

    public int getPauseBeforeTextShowsOnPuzzleComplete() {
        return mPauseBeforeTextShowsOnPuzzleComplete;
    }

    public boolean isPurchaseAllEnabled() {
        return mPurchaseAllEnabled;
    }

    /**
     * Converts the episode's unlock timer from seconds to milliseconds, and episodes beyond the
     * array reuse its last entry. For example, timers {60, 120} give 120000 for episode 5 and
     * 60000 for episode 0.
     */
    public int getTimeUntilEpisodeUnlocked(int episodeId) {
        final int i = mUnlockEpisodeTimer.length;
        final int retval;

        if (episodeId >= i) {
            retval = mUnlockEpisodeTimer[i - 1] * 1000;
        } else {
            retval = mUnlockEpisodeTimer[episodeId] * 1000;
        }

        return retval;
    }

    public boolean isShowBannerAds() {
        return mShowBannerAds;
    }

    /**
     * Initial number of help packs.
     */
    public int getStartingHelpPacks() {
        return mStartingHelpPacks;
    }

    /**
     * Steps up one level but never past the last index. Reaching index 10 turns challenges on
     * before the index is saved.
     */
    public void increaseDifficulty() {
        mDifficultyIndex  = Math.min(mDifficultyIndex + 1, mDifficulties.size() - 1);

        if (!this.isChallengesEnabled() && mDifficultyIndex >= 10) {
            writeChallengesEnabled();
        }

        writeDifficultyIndex();
    }

    public int getMaxDifficulty() {
        return mDifficulties.size() - 1;
    }

    /**
     * Reports a level-up only when the current index exceeds the recorded highest level, and then
     * raises the record by one. With index 5 and highest 3, the first call gives LevelUp(true, 4),
     * the second gives (true, 5) and the third gives (false, 5).
     */
    public LevelUp showLevelUp() {
        final LevelUp retval;

        if (mDifficultyIndex > mHighestUserLevel) {
            mHighestUserLevel++;
            writeHighestUserLevel();
            retval = new LevelUp(true, mHighestUserLevel);
        } else {
            retval = new LevelUp(false, mHighestUserLevel);
        }

        return retval;
    }

    /**
     * Floors at 0. The challenge flag and the highest level are left unchanged.
     */
    public void decreaseDifficulty() {
        mDifficultyIndex  = Math.max(mDifficultyIndex - 1, 0);
        writeDifficultyIndex();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private void writeDifficultyIndex() {
        mPreferences.edit().putInt(PREF_DIFFICULTY_INDEX, mDifficultyIndex).apply();
    }

    /**
     * Also sets the field, so isChallengesEnabled reflects the change immediately.
     */
    private void writeChallengesEnabled() {
        mChallengesEnabled = true;
        mPreferences.edit().putBoolean(PREF_CHALLENGES_ENABLED, true).apply();
    }

    private void writeHighestUserLevel() {
        mPreferences.edit().putInt(PREF_HIGHEST_USER_LEVEL, mHighestUserLevel).apply();
    }
    
    /**
     * Only an IOException while reading falls back to the three built-in levels. Malformed JSON
     * instead surfaces as a Gson exception from readJsonDifficulties.
     */
    private List<Difficulty> loadDifficulties(Context context) {

    	// read /res/raw/difficulty.json
    	InputStream is = context.getResources().openRawResource(R.raw.difficulty);
    	String difficultyJson = null;
        try {
            difficultyJson = IOUtils.toString(is);
        } catch (IOException e) {
            return createDefaultDifficulties();
        } finally {
        	IOUtils.closeQuietly(is);
        }

        return (difficultyJson != null) ? readJsonDifficulties(difficultyJson) : null;
    }

    /**
     * Expects a top-level array of objects with integer keys num_x_tiles, knap_moves, counter,
     * rotated_tiles and flipped_tiles, passed in that order to Difficulty. A missing key makes
     * get() return null, and the getAsInt call then throws NullPointerException.
     */
    private List<Difficulty> readJsonDifficulties(String json) {

        JsonParser parser = new JsonParser();
        JsonElement e = parser.parse(json);
        JsonArray difficultyArr = e.getAsJsonArray();

        List<Difficulty> difficulties = new ArrayList<Difficulty>();
        for (JsonElement difficultyEl : difficultyArr) {
            int columnCount = difficultyEl.getAsJsonObject().get("num_x_tiles").getAsInt();
            int knapMoves = difficultyEl.getAsJsonObject().get("knap_moves").getAsInt();
            int moveLimit = difficultyEl.getAsJsonObject().get("counter").getAsInt();
            int numRotatedTiles = difficultyEl.getAsJsonObject().get("rotated_tiles").getAsInt();
            int numFlippedTiles = difficultyEl.getAsJsonObject().get("flipped_tiles").getAsInt();

            Difficulty difficulty = new Difficulty(columnCount, knapMoves, moveLimit,
                                                    numRotatedTiles, numFlippedTiles);
            difficulties.add(difficulty);
        }

        return difficulties;
    }

    /**
     * Refills the existing list in place, so holders of getBundles see the new content.
     */
    public void fetchBundles(final Context context) {
        mBundles.clear();
        mBundles.addAll(loadBundles(context));
    }

    /**
     * The event carries the parsed list itself and is posted before fetchBundles copies that list
     * into mBundles.
     */
    private List<PuzzliBundle> loadBundles(Context context) {

        // read /res/raw/bundles.json
        InputStream is = context.getResources().openRawResource(R.raw.bundles);
        String bundlesJson = null;
        try {
            bundlesJson = IOUtils.toString(is);
        } catch (IOException e) {

        } finally {
            IOUtils.closeQuietly(is);
        }

        List<PuzzliBundle> list = null;
        if (bundlesJson != null) {
            list = parseBundlesFromJson(bundlesJson);
            mEventBus.post(new BundlesFromLocalEvent(list, null));
        }

        return list;
    }

    private List<PuzzliBundle> parseBundlesFromJson(String json) {

        // The device language code picks the localized title and description keys, for example
        // "de" selects title_de.
        String lang = Locale.getDefault().getLanguage();

        JsonParser parser = new JsonParser();
        JsonElement e = parser.parse(json);
        JsonArray bundleArr = e.getAsJsonArray();

        List<PuzzliBundle> bundles = new ArrayList<PuzzliBundle>();
        for (JsonElement bundleJson : bundleArr) {

            String bundleId = bundleJson.getAsJsonObject().get("bundle_id").getAsString();
            int numOfPuzzles = bundleJson.getAsJsonObject().get("num_puzzles").getAsInt();
            String title = getPropertyTranslation(bundleJson.getAsJsonObject(), "title", lang);
            String ribbon = bundleJson.getAsJsonObject().get("ribbon").getAsString();
            String description = getPropertyTranslation(bundleJson.getAsJsonObject(), "description", lang);

            PuzzliBundle bundle = new PuzzliBundle(bundleId, numOfPuzzles, title, ribbon, description);
            bundles.add(bundle);
        }

        return bundles;
    }

    /**
     * Private method for grabbing translations from json
     */
    private static String getPropertyTranslation(JsonObject jsonObject, String propertyName, String lang) {

        // Tries the localized key first, for example title with language fr reads title_fr, and
        // falls back to the plain key when the localized one is absent.
        final String propertyKey = propertyName + "_" + lang;

        if (jsonObject.has(propertyKey)) {
            return jsonObject.get(propertyKey).getAsString();
        } else {
            return jsonObject.get(propertyName).getAsString();
        }
    }

    public void writeWhenLastInterstitialShown(long value) {

        mPreferences.edit().putLong(Prefs.LAST_TIME_INTERSTITIAL_SHOWN, value).apply();
    }

    /**
     * A true result also records the current time as the last time shown, so two back-to-back
     * calls return true at most once. Example: with a 180000 ms gap and the last show 200000 ms
     * ago, it returns true and restarts the clock.
     */
    public boolean isShowInterstitial() {

        final long lastTimeShown = mPreferences.getLong(Prefs.LAST_TIME_INTERSTITIAL_SHOWN, 0L);
        final long sinceLastShown = System.currentTimeMillis() - lastTimeShown;
        // A missing preference reads as 0, so the first check passes the time test whenever
        // interstitials are enabled.
        final boolean shouldShow = mShowInterstitial && sinceLastShown > mMinTimeBetweenInterstitials;

        if (shouldShow) {
            writeWhenLastInterstitialShown(System.currentTimeMillis());
        }

        return shouldShow;
    }

    /**
     * Fallback of three levels with 2 columns each, where knap moves rise 2, 4, 6 and the move
     * limit rises 10, 12, 14.
     */
    private List<Difficulty> createDefaultDifficulties() {

        List<Difficulty> result = new ArrayList<Difficulty>();
        result.add(new Difficulty(2, 2, 10, 0, 0));
        result.add(new Difficulty(2, 4, 12, 0, 0));
        result.add(new Difficulty(2, 6, 14, 0, 0));
        return result;
    }

    /**
     * Parses the full server config. Every listed key must be present, or a NullPointerException
     * or Gson exception propagates to the caller. Second-based values are returned unconverted,
     * and the callers scale them to milliseconds.
     */
    public static SystemConfig parseAppConfigFromServer(String jsonResponse) {

        JsonParser parser = new JsonParser();
        JsonElement e = parser.parse(jsonResponse);
        JsonObject rootJsonParams = e.getAsJsonObject();

        String whichAd = rootJsonParams.get("which_ad").getAsString();
        boolean autoStartInitialPuzzle = rootJsonParams.get("autostart_initial_puzzle").getAsBoolean();
        boolean rankingBetweenEpisodes = rootJsonParams.get("ranking_between_episodes").getAsBoolean();
        int pauseBeforeTextShowsOnPuzzleComplete = rootJsonParams.get("pause_before_text_shows_on_puzzle_complete").getAsInt();
        String unlockMode = rootJsonParams.get("unlock_mode").getAsString();
        boolean showInterstitial = rootJsonParams.get("show_interstitial").getAsBoolean();
        int minTimeBetweenTwoInterstitials = rootJsonParams.get("minimum_time_between_two_interstitials").getAsInt();
        boolean puchaseAllEnabled = rootJsonParams.get("purchase_all_enabled").getAsBoolean();
        final int startingHelpPacks = rootJsonParams.get("starting_help_packs").getAsInt();

        // Copies the unlock timers, still in seconds, into a plain int array in their original
        // order.
        JsonArray unlockTimerJsonArr = rootJsonParams.get("unlock_episode_timer_array").getAsJsonArray();
        int[] unlockEpisodeTimer = new int[unlockTimerJsonArr.size()];
        for (int i = 0; i < unlockTimerJsonArr.size(); i++) {
            unlockEpisodeTimer[i] = unlockTimerJsonArr.get(i).getAsInt();
        }

        // Uses the same per-level keys as the local difficulty resource.
        JsonArray difficultyArr = rootJsonParams.get("difficulty_map").getAsJsonArray();

        List<Difficulty> difficulties = new ArrayList<Difficulty>();
        for (JsonElement difficultyEl : difficultyArr) {
            int columnCount = difficultyEl.getAsJsonObject().get("num_x_tiles").getAsInt();
            int knapMoves = difficultyEl.getAsJsonObject().get("knap_moves").getAsInt();
            int moveLimit = difficultyEl.getAsJsonObject().get("counter").getAsInt();
            int numRotatedTiles = difficultyEl.getAsJsonObject().get("rotated_tiles").getAsInt();
            int numFlippedTiles = difficultyEl.getAsJsonObject().get("flipped_tiles").getAsInt();

            Difficulty difficulty = new Difficulty(columnCount, knapMoves, moveLimit, numRotatedTiles, numFlippedTiles);
            difficulties.add(difficulty);
        }

        JsonArray bundleArr = rootJsonParams.get("bundles").getAsJsonArray();

        List<PuzzliBundle> bundles = new ArrayList<PuzzliBundle>();

        // Read once per parse, so every bundle in a response is localized to the same language.
        final String lang = Locale.getDefault().getLanguage();

        for (JsonElement bundleJson : bundleArr) {

            String bundleId = bundleJson.getAsJsonObject().get("bundle_id").getAsString();
            int numOfPuzzles = bundleJson.getAsJsonObject().get("num_puzzles").getAsInt();
            String title = getPropertyTranslation(bundleJson.getAsJsonObject(), "title", lang);
            String ribbon = bundleJson.getAsJsonObject().get("ribbon").getAsString();
            String description = getPropertyTranslation(bundleJson.getAsJsonObject(), "description", lang);

            PuzzliBundle bundle = new PuzzliBundle(bundleId, numOfPuzzles, title, ribbon, description);
            bundles.add(bundle);
        }

        return new SystemConfig(whichAd, autoStartInitialPuzzle, difficulties,
                                rankingBetweenEpisodes, pauseBeforeTextShowsOnPuzzleComplete,
                                unlockMode, showInterstitial, minTimeBetweenTwoInterstitials,
                                unlockEpisodeTimer, puchaseAllEnabled, startingHelpPacks, bundles);
    }

    /**
     * Queues a GET request for APP_CONFIG_URL. The response string is parsed on a separate
     * single-thread executor instead of the Volley callback thread.
     */
    public void loadAppConfigFromServer() {

        // Let's convert the json response to our domain object
        Response.Listener<String> successListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String jsonResponse) {

                // A new executor is created for each response, and both handler branches call
                // shutdown so its thread can end.
                NonBlockingExecutor nbExec = new NonBlockingExecutor(Executors.newSingleThreadExecutor());
                NonBlockingFuture<SystemConfig> configFuture = nbExec.submitNonBlocking(new AppConfigParserCallable(jsonResponse));
                configFuture.setHandler(new FutureHandler<SystemConfig>() {

                    @Override
                    public void onSuccess(SystemConfig result) {

                        // Applies the config only when both difficulties and bundles are
                        // non-empty. Otherwise every current value stays and no event is posted.
                        if (result != null
                                && result.difficulties != null
                                && !result.difficulties.isEmpty()
                                && result.bundles != null
                                && !result.bundles.isEmpty()) {
                            
                            // Clears and refills instead of reassigning, because mDifficulties is
                            // final and mBundles is shared with getBundles callers.
                            mDifficulties.clear();
                            mDifficulties.addAll(result.difficulties);

                            mBundles.clear();
                            mBundles.addAll(result.bundles);

                            // Converts server seconds to milliseconds, so 2 becomes 2000.
                            mPauseBeforeTextShowsOnPuzzleComplete = result.pauseBeforeTextShowsOnPuzzleComplete * 1000;
                            mShowInterstitial = result.showInterstitial;
                            mMinTimeBetweenInterstitials = result.minTimeBetweenTwoInterstitials * 1000;
                            // Kept in seconds, because getTimeUntilEpisodeUnlocked does the
                            // conversion.
                            mUnlockEpisodeTimer = result.unlockEpisodeTimer;
                            mPurchaseAllEnabled = result.puchaseAllEnabled;

                            // Show banner ads unless the ad provider is disabled (noads).
                            if (result.adProvider.equalsIgnoreCase("noads")) {
                                mShowBannerAds = false;
                            } else {
                                mShowBannerAds = true;
                            }

                            mStartingHelpPacks = result.startingHelpPacks;

                            // Posts the live mBundles list, not a snapshot.
                            mEventBus.post(new BundlesFromServerEvent(mBundles, null));
                        }

                        nbExec.shutdown();
                    }

                    // A parse failure posts BundlesFromServerEvent with the throwable and no list,
                    // so listeners can tell it apart from a success.
                    @Override
                    public void onFailure(Throwable t) {
                        Log.d("error", t.toString());

                        mEventBus.post(new BundlesFromServerEvent(null, t));

                        nbExec.shutdown();
                    }
                });
            }
        };

        // Network errors are only logged. Unlike a parse failure, they post no
        // BundlesFromServerEvent.
        Response.ErrorListener errListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("error", error.toString());

            }
        };

        StringRequest stringRequest = new StringRequest(APP_CONFIG_URL, successListener, errListener);

        mRequestQueue.add(stringRequest);
    }

    public boolean isChallengesEnabled() {
        return mChallengesEnabled;
    }
}
