/*
 * Tests LevelsActivity for the "nature.forest" episode, loaded fresh from TestSupport.catalogue
 * before each test. The tests check the grid icons drawn from saved progress, that solving a level
 * marks it done and unlocks the next, and that finishing the last level returns RESULT_OK so the
 * bundle screen selects the next episode. cellIcon reads which drawable a cell shows. play taps a
 * cell and waits for the CompetitivePuzzleActivity intent it starts.
 */
package com.torvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.torvolia.app.R;
import com.torvolia.app.TestSupport;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.Challenge;
import com.torvolia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LevelsActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private EpisodeManager manager;
    private Episode forest;

    @Before
    public void setUp() {
        server = TestSupport.freshApp();
        loadCatalogue();
    }

    private void loadCatalogue() {
        manager = TestSupport.catalogue();
        // manager and forest are looked up again whenever the app is reset, so tests never keep an
        // instance from before a reset.
        forest = manager.getEpisodeById("nature.forest");
    }

    private static int cellIcon(GridView grid, int position) {
        ImageView check = (ImageView) grid.getChildAt(position).findViewById(R.id.checkmark_image_view);
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by resource id.
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }

    /** Taps a level and waits for the player to start on the challenge made for it. */
    private Intent play(LevelsActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.levels_grid_view);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The lambda cannot assign a local variable, and getNextStartedActivity consumes the
        // intent, so the array keeps the one found while polling.
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(CompetitivePuzzleActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void gridShowsCheckNextAndLockFromSavedProgress() {
        manager.markLevelComplete(forest, forest.getLevelAt(0));
        // Resetting and reloading makes the grid come from progress that survived the reset rather
        // than from the manager that wrote it.
        TestSupport.freshApp();
        loadCatalogue();
        LevelsActivity activity = Robolectric.buildActivity(LevelsActivity.class,
                LevelsActivity.obtainIntent(ctx, forest)).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.levels_grid_view);
        // With only level 0 done, the cells read check, next and lock for levels 0, 1 and 2.
        assertEquals(R.drawable.check, cellIcon(grid, 0));
        assertEquals(R.drawable.next, cellIcon(grid, 1));
        assertEquals(R.drawable.lock, cellIcon(grid, 2));
    }

    @Test
    public void solvingALevelMarksItCompleteAndOpensTheNext() throws Exception {
        TestSupport.signIn("levels-device");
        LevelsActivity activity = Robolectric.buildActivity(LevelsActivity.class,
                LevelsActivity.obtainIntent(ctx, forest)).setup().get();
        Intent player = play(activity, 0);
        Challenge challenge = (Challenge) player.getSerializableExtra(CompetitivePuzzleActivity.EXTRA_CHALLENGE);
        // The challenge must be made for the tapped level, "nature.forest-0".
        assertEquals("nature.forest-0", server.challenge(challenge.getChallengeId()).get("eplev"));
        TestSupport.solve();
        assertTrue(manager.isLevelComplete(forest, forest.getLevelAt(0)));
        GridView grid = (GridView) activity.findViewById(R.id.levels_grid_view);
        assertEquals(R.drawable.check, cellIcon(grid, 0));
        assertEquals(R.drawable.next, cellIcon(grid, 1));
        // The episode is not finished yet, so the result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Playing level 1 right away shows the level just unlocked can be started.
        play(activity, 1);
    }

    @Test
    public void completingTheLastLevelGivesOkAndTheBundleMovesToTheNextEpisode() throws Exception {
        TestSupport.signIn("levels-device");
        // With levels 0 and 1 done, solving index 2 must complete the episode.
        manager.markLevelComplete(forest, forest.getLevelAt(0));
        manager.markLevelComplete(forest, forest.getLevelAt(1));
        // Fetching bundles first lets getBundle("nature") return the bundle the screen is built
        // from.
        AppConfigFactory.obtainManager(ctx, EventBus.getDefault()).fetchBundles(ctx);
        ActivityController<OldEpisodesActivity> bundle = Robolectric.buildActivity(OldEpisodesActivity.class,
                OldEpisodesActivity.obtainIntent(ctx, AppConfigFactory.obtainManager(ctx, EventBus.getDefault())
                        .getBundle("nature"))).setup();
        GridView episodes = (GridView) bundle.get().findViewById(R.id.episodes_grid_view);
        // Tapping episode 0 yields the levels intent, which is kept so its result can be delivered
        // back later.
        episodes.performItemClick(episodes.getChildAt(0), 0, 0);
        Intent levelsIntent = shadowOf(bundle.get()).getNextStartedActivity();
        // The bundle screen is stopped while the levels screen runs, as it would be behind it.
        bundle.pause().stop();

        LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class, levelsIntent).setup().get();
        play(levels, 2);
        TestSupport.solve();
        assertTrue(manager.isEpisodeComplete(forest));
        assertEquals(Activity.RESULT_OK, shadowOf(levels).getResultCode());

        // Sending RESULT_OK back for the same intent and then resuming makes the bundle screen
        // react to the finished episode.
        shadowOf(bundle.get()).receiveResult(levelsIntent, Activity.RESULT_OK, null);
        bundle.restart().resume();
        // Idling the main looper lets queued selection work run before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the episode after forest.
        assertEquals(1, episodes.getSelectedItemPosition());
    }
}
