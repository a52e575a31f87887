/*
 * Exercises the EpisodesActivity home screen under Robolectric, each test starting from a fresh
 * app and server with the device serial fixed. The tests cover listing bundles, signing in by
 * serial and saving a push token once, keeping the free level when another puzzle is solved, and
 * refreshing the custom puzzle row after a return. They also cover opening the bundle, challenge,
 * player and editor screens. Asynchronous work is awaited with TestSupport.waitFor, and navigation
 * is checked through the intents that the shadow activity records.
 */
package com.torvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.torvolia.app.BuildConfig;
import com.torvolia.app.R;
import com.torvolia.app.TestSupport;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.model.User;
import com.torvolia.app.webservices.CreateChallengeResponse;
import com.torvolia.app.webservices.CreateSocialPuzzliResponse;
import com.torvolia.app.webservices.PuzzliClient;
import com.torvolia.app.webservices.PuzzliClientFactory;
import com.torvolia.app.util.Prefs;
import com.torvolia.app.util.PrefsUtil;
import com.torvolia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpisodesActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshApp();
        // A fixed serial lets the test find the user the home signs in, through
        // server.userForDevice("device-home").
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "device-home");
    }

    @Test
    public void startListsTheBundlesSignsInTheSerialAndRegistersForPushOnce() {
        EpisodesActivity activity = Robolectric.setupActivity(EpisodesActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.bundles_grid_view);
        // The home lists two bundles in its grid.
        assertEquals(2, grid.getAdapter().getCount());
        SharedPreferences prefs = PrefsUtil.obtainPrefs(activity);
        // Both the user and its token must exist on the server before the token can be compared
        // with the one saved locally.
        TestSupport.waitFor(() -> server.userForDevice("device-home") != null
                && server.userForDevice("device-home").get("notif_token") != null);
        assertEquals(server.userForDevice("device-home").get("notif_token"), prefs.getString(Prefs.GCM_TOKEN, null));
        // The app's version code is stored next to the token.
        assertEquals(BuildConfig.VERSION_CODE, prefs.getInt(Prefs.APP_VERSION, 0));

        // The second half checks that a start with a token already saved does not register again
        // and replace it.
        prefs.edit().putString(Prefs.GCM_TOKEN, "saved-token").commit();
        TestSupport.freshApp();
        Robolectric.setupActivity(EpisodesActivity.class);
        AtomicBoolean drained = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks in order, so when this marker runs, the background tasks
        // queued before it have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        TestSupport.waitFor(drained::get);
        // Idling the main looper delivers any results those tasks posted before the token is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved-token", prefs.getString(Prefs.GCM_TOKEN, null));
    }

    @Test
    public void aFreeLevelLeftUnsolvedStaysUnsolvedAfterAnotherSolve() throws Exception {
        ActivityController<EpisodesActivity> home = Robolectric.buildActivity(EpisodesActivity.class).setup();
        View center = home.get().findViewById(R.id.center_piece_id);
        // The tap is only made once the centre piece has its tag and a user is saved, so the click
        // has a level and a user to work with.
        TestSupport.waitFor(() -> center.getTag() != null
                && PrefsUtil.obtainPrefs(home.get()).getString(Prefs.CURRENT_USER, null) != null);
        EpisodeManager manager = EpisodeFactory.obtainManager(home.get(), EventBus.getDefault());
        // This is the free level index before anything is played; it must still be the same after
        // the solve.
        int freeLevel = manager.getCurrentFreeLevelIndex();
        center.performClick();
        TestSupport.waitFor(() -> shadowOf(home.get()).getNextStartedActivity() != null);
        // This brings the home back to the foreground after the player has been launched, as on
        // returning from it.
        home.pause().stop().restart().resume();
        TestSupport.solve();
        assertEquals(freeLevel, manager.getCurrentFreeLevelIndex());
    }

    @Test
    public void aCustomPuzzleMadeMeanwhileShowsOnReturn() {
        ActivityController<EpisodesActivity> home = Robolectric.buildActivity(EpisodesActivity.class).setup();
        View loading = home.get().findViewById(R.id.loading_social_puzzles);
        // GONE marks the end of the first load of custom puzzles, so the later count compares
        // against a finished list.
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        // The home is stopped before the puzzle is created, so the new puzzle only appears if the
        // list reloads on return.
        home.pause().stop();
        PuzzliClient client = PuzzliClientFactory.obtainInstance(home.get());
        TestSupport.<CreateSocialPuzzliResponse>call(h -> client.submitSocialPuzzle(
                new com.torvolia.app.model.SocialPuzzle("library", null, null), h));
        home.restart().resume();
        LinearLayout row = (LinearLayout) home.get().findViewById(R.id.social_puzzles_layout);
        // The single new puzzle must appear as the row's only child after resume.
        TestSupport.waitFor(() -> row.getChildCount() == 1);
    }

    @Test
    public void tappingABundleOpensItsEpisodes() {
        EpisodesActivity activity = Robolectric.setupActivity(EpisodesActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.bundles_grid_view);
        // Position 1 in the grid is expected to be the "city" bundle.
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OldEpisodesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("city", ((com.torvolia.app.episodes.PuzzliBundle)
                next.getSerializableExtra(OldEpisodesActivity.EXTRA_BUNDLE)).getBundleId());
    }

    @Test
    public void startNewCreatesAChallengeAndOpensTheInvites() {
        EpisodesActivity activity = Robolectric.setupActivity(EpisodesActivity.class);
        // The button is tapped only once a user is saved, so creating the challenge runs as a
        // signed-in player.
        TestSupport.waitFor(() -> PrefsUtil.obtainPrefs(activity).getString(Prefs.CURRENT_USER, null) != null);
        activity.findViewById(R.id.start_new_challenge).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartChallengeActivity.class.getName(), next.getComponent().getClassName());
        Challenge challenge = (Challenge) next.getSerializableExtra(StartChallengeActivity.EXTRA_CHALLENGE);
        // The challenge is recorded for the first forest level, "nature.forest-0".
        assertEquals("nature.forest-0", server.challenge(challenge.getChallengeId()).get("eplev"));
    }

    @Test
    public void aChallengeTileOpensThePlayerAndASecondStartKeepsTheUser() {
        // A challenge is made under a user from another device, and that user is saved as current
        // before the app is reset.
        PuzzliClient client = TestSupport.signIn("device-earlier");
        int challengeId = TestSupport.<CreateChallengeResponse>call(
                h -> client.createChallenge("nature.sea-1", "3", h)).getChallengeId();
        User user = client.getCurrentUser();
        PrefsUtil.obtainPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(Prefs.CURRENT_USER, user.toJson()).commit();
        // After the reset the home must keep the saved user rather than sign in again by serial,
        // as the id check below shows.
        TestSupport.freshApp();

        EpisodesActivity activity = Robolectric.setupActivity(EpisodesActivity.class);
        LinearLayout row = (LinearLayout) activity.findViewById(R.id.challenges_layout);
        // The stand-in's daily challenge comes first.
        TestSupport.waitFor(() -> row.getChildCount() == 3);
        assertEquals(user.getId(), PuzzliClientFactory.obtainInstance(activity).getCurrentUser().getId());
        // The tile at index 2 is the challenge created above.
        row.getChildAt(2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompetitivePuzzleActivity.class.getName(), next.getComponent().getClassName());
        Challenge challenge = (Challenge) next.getSerializableExtra(CompetitivePuzzleActivity.EXTRA_CHALLENGE);
        assertEquals(challengeId, challenge.getChallengeId());
        // The level extra is compared by its toString, expected to be the level's title "Rocky
        // Shore".
        assertEquals("Rocky Shore", next.getSerializableExtra(CompetitivePuzzleActivity.EXTRA_LEVEL).toString());
    }

    @Test
    public void aPickedImageOpensTheCustomPuzzleEditor() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An unerased 400x300 bitmap is enough to give the picker a real JPEG file.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EpisodesActivity activity = Robolectric.setupActivity(EpisodesActivity.class);
        activity.findViewById(R.id.add_new_personal_puzzle).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual pick intent under EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeding the chooser a file Uri stands for the user picking the photo.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditSocialPuzzleActivity.class.getName(), next.getComponent().getClassName());
        com.torvolia.app.model.SocialPuzzle puzzle = (com.torvolia.app.model.SocialPuzzle)
                next.getSerializableExtra("extra_social_puzzle");
        // Equal lengths show that the editor receives a file with the picked photo's size.
        assertEquals(photo.length(), puzzle.getPuzzleFile().length());
    }
}
