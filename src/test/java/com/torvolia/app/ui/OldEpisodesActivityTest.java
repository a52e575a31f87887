/*
 * Drives OldEpisodesActivity for the "nature" bundle under Robolectric. It checks the episode grid
 * and progress labels, the buy panel's counts and button, the failed purchase toast, and event bus
 * registration across a recreate. setUp loads the episode list before each test, because the tests
 * look episodes up by id and the screen lists them. openNature fetches the app configuration's
 * bundles and then starts the screen through setup().
 */
package com.torvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torvolia.app.R;
import com.torvolia.app.TestSupport;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.AppConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class OldEpisodesActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private EpisodeManager manager;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        manager = EpisodeFactory.obtainManager(ctx, EventBus.getDefault());
        // Fetching the list does not block here, so the test waits until it is filled before any
        // test looks up "nature.forest".
        manager.fetchEpisodeList();
        TestSupport.waitFor(() -> !manager.getEpisodeList().isEmpty());
    }

    private ActivityController<OldEpisodesActivity> openNature() {
        AppConfiguration config = AppConfigFactory.obtainManager(ctx, EventBus.getDefault());
        // Bundles are fetched before getBundle("nature") is asked for. setup() then takes the
        // activity through creation, start and resume, so its views are laid out when the tests
        // query them.
        config.fetchBundles(ctx);
        return Robolectric.buildActivity(OldEpisodesActivity.class,
                OldEpisodesActivity.obtainIntent(ctx, config.getBundle("nature"))).setup();
    }

    @Test
    public void showsTheEpisodesAndTheBuyPanelCounts() {
        Episode forest = manager.getEpisodeById("nature.forest");
        // One of forest's levels is marked complete before the screen opens. The first grid tile
        // should therefore read "1/3".
        manager.markLevelComplete(forest, forest.getLevelAt(0));
        OldEpisodesActivity activity = openNature().get();
        GridView grid = (GridView) activity.findViewById(R.id.episodes_grid_view);
        // The nature bundle lists two episodes. The buy panel below reports those 2 episodes
        // together with 6 puzzles.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("1/3", ((TextView) grid.getChildAt(0).findViewById(R.id.progress_text_view)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_bundle_layout).getVisibility());
        assertEquals("2 episodes | 6 puzzles",
                ((TextView) activity.findViewById(R.id.bundle_num_of_episodes_text_view)).getText().toString());
        assertEquals("Buy", ((TextView) activity.findViewById(R.id.buy_bundle_button)).getText().toString());
    }

    @Test
    public void buyEndsInTheErrorToast() {
        OldEpisodesActivity activity = openNature().get();
        activity.findViewById(R.id.buy_bundle_button).performClick();
        // Runs whatever the failed purchase posted to the main looper, so the error toast exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_purchase), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenRecreatedOnRotationLeavesTheBus() {
        ActivityController<OldEpisodesActivity> controller = openNature();
        OldEpisodesActivity first = controller.get();
        // recreate destroys the first instance and builds a new one, as a rotation does. The old
        // screen must have left the bus, so events no longer reach a destroyed activity, and the
        // new one must have registered.
        controller.recreate();
        assertFalse(EventBus.getDefault().isRegistered(first));
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));
    }
}
