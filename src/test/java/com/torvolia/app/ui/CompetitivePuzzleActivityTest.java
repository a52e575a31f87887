/*
 * Plays CompetitivePuzzleActivity under Robolectric against challenges created on the
 * StandInServer. setUp signs in a client and picks level 0 of nature.forest. newChallenge creates
 * a challenge for the current level and reads it back, open() starts the activity and waits until
 * the puzzle has nodes, and solve() plays it with synthetic touches. Tests that open a second
 * activity destroy the first one held in controller beforehand. idle() advances main-looper time
 * in 400 ms steps so posted work runs.
 */
package com.torvolia.app.ui;

import static com.torvolia.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvolia.app.R;
import com.torvolia.app.TestSupport;
import com.torvolia.app.challenges.ChallengeRankListAdapter;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.helppacks.HelpFactory;
import com.torvolia.app.helppacks.HelpStore;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.AppConfiguration;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.payments.PaymentManager;
import com.torvolia.app.payments.util.IabHelper;
import com.torvolia.app.payments.util.IabResult;
import com.torvolia.app.payments.util.Purchase;
import com.torvolia.app.puzzle.Puzzle;
import com.torvolia.app.puzzle.PuzzleLayout;
import com.torvolia.app.puzzle.PuzzleNode;
import com.torvolia.app.util.EnvironmentUtil;
import com.torvolia.app.webservices.ChallengeResponse;
import com.torvolia.app.webservices.CreateChallengeResponse;
import com.torvolia.app.webservices.PuzzliClient;
import com.torvolia.standin.StandInServer;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class CompetitivePuzzleActivityTest {

    private StandInServer server;
    private Application app;
    private PuzzliClient client;
    private Episode episode;
    private Level level;
    /**
     * Holds the controller of the most recently opened activity; open replaces it.
     */
    private ActivityController<CompetitivePuzzleActivity> controller;

    @Before
    public void setUp() {
        server = TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        client = TestSupport.signIn("puzzle-player");
        EpisodeManager episodes = TestSupport.catalogue();
        // Finds nature.forest by scanning; if it were absent, episode would stay null and the
        // level lookup below would fail.
        for (Episode each : episodes.getEpisodeList()) {
            if (each.getEpisodeId().equals("nature.forest")) episode = each;
        }
        level = episode.getLevels().get(0);
    }

    @Test
    public void loadAndSolveAChallengeRanksTheScore() {
        Challenge challenge = newChallenge("10");
        CompetitivePuzzleActivity activity = open(challenge);
        PuzzleLayout layout = solve(activity);

        assertTrue(layout.isPuzzleSolved());
        waitFor(() -> activity.findViewById(R.id.challenge_results_layout).getVisibility() == View.VISIBLE);
        // Reads this user's stored score from the server: scr must equal the device's screen
        // ratio, and no help packs were used.
        Map<?, ?> scores = (Map<?, ?>) server.challenge(challenge.getChallengeId()).get("scores");
        Map<?, ?> mine = (Map<?, ?>) scores.get(client.getCurrentUser().getId());
        assertEquals(EnvironmentUtil.getScreenRatio(app), mine.get("scr"));
        assertEquals("0", mine.get("num_help_packs_used"));
        ListView ranks = activity.findViewById(R.id.challenge_rank_list);
        waitFor(() -> ranks.getChildCount() > 0);
        TextView time = ranks.getChildAt(0).findViewById(R.id.time);
        // The first rank row shows the server's time followed by the seconds label.
        assertEquals(mine.get("time") + " " + app.getString(R.string.sec), time.getText().toString());
    }

    @Test
    public void aHintSpendsOnePackAndNoneLeftOpensTheList() {
        CompetitivePuzzleActivity activity = open(newChallenge("10"));
        // Dismiss is clicked before the help button is used, as solve() also does.
        activity.findViewById(R.id.dismiss_button).performClick();
        PuzzleLayout layout = activity.findViewById(R.id.puzzle_layout);
        TextView count = activity.findViewById(R.id.help_count);
        // The starting number of packs is read from the counter and must be positive.
        int packs = Integer.parseInt(count.getText().toString());
        assertTrue(packs > 0);

        activity.findViewById(R.id.help_button).performClick();
        assertEquals(String.valueOf(packs - 1), count.getText().toString());
        // Each later click needs the shown hint hidden first; with 3 packs, the first click shows
        // 2 and loop passes i = 1 and 2 bring it to 0.
        for (int i = 1; i < packs; i++) {
            layout.hideHint();
            activity.findViewById(R.id.help_button).performClick();
        }
        assertEquals("0", count.getText().toString());
        layout.hideHint();
        // A click with no packs left opens a list dialog, which must have six items.
        activity.findViewById(R.id.help_button).performClick();
        idle();

        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list.isShowing());
        assertEquals(6, shadowOf(list).getItems().length);
    }

    @Test
    public void restartLeavesThePuzzleShuffledAndTimesTheNewRoundFromZero() {
        CompetitivePuzzleActivity activity = open(newChallenge("10"));
        // The player leaves the app for thirty seconds and comes back before solving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 s of main-looper time, the activity goes through pause and resume.
        controller.pause().resume();
        PuzzleLayout layout = solve(activity);
        View results = activity.findViewById(R.id.challenge_results_layout);
        waitFor(() -> results.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.restart_challenge_button).performClick();
        idle();
        assertFalse(results.getVisibility() == View.VISIBLE);
        assertFalse(layout.isPuzzleSolved());
        CustomChronometer clock = activity.findViewById(R.id.chronometer);
        // The restarted round's clock reads under 30 s, so the 30 s spent before the pause is not
        // part of the new round.
        assertTrue(Double.parseDouble(clock.getFormattedTimeInSeconds()) < 30);
    }

    @Test
    public void anExpiredChallengeOpensOnItsRankList() {
        int id = newChallenge("10").getChallengeId();
        // Posts a 12.5 s score; the wait confirms the server stored it before the details are
        // read.
        client.updateChallengeScore(id, "12.5", "0:0", 1, 0, "169", null);
        waitFor(() -> !((Map<?, ?>) server.challenge(id).get("scores")).isEmpty());
        ChallengeResponse details = TestSupport.call(h -> client.getChallengeDetails(String.valueOf(id), h));
        Challenge challenge = details.getChallenge();
        // The challenge is marked expired locally so the activity opens on its results.
        challenge.setExpired();

        CompetitivePuzzleActivity activity = open(challenge);
        waitFor(() -> activity.findViewById(R.id.challenge_results_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.restart_challenge_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.challenge_finished_text).getVisibility());
        ListView ranks = activity.findViewById(R.id.challenge_rank_list);
        waitFor(() -> ranks.getChildCount() > 0);
        TextView time = ranks.getChildAt(0).findViewById(R.id.time);
        assertEquals("12.5 " + app.getString(R.string.sec), time.getText().toString());

        // With no packs left, help lists the invite entry first; choosing it asks to confirm.
        HelpStore packs = HelpFactory.obtainHelpStore(app);
        // Brings the balance to zero by subtracting the current balance.
        packs.changeBalance(-packs.currentBalance());
        activity.findViewById(R.id.help_button).performClick();
        idle();
        // Picks the first list entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(app.getString(R.string.request_help_pack),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aSignedInPlayerWhoseProfileHasNotLoadedStillGetsTheRankList() {
        // A token valid for an hour with a null profile gives a signed-in player without profile
        // data; finally clears the token so later tests are not signed in.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", new Date(System.currentTimeMillis() + 3600000)));
        Profile.setCurrentProfile(null);
        try {
            CompetitivePuzzleActivity activity = open(newChallenge("10"));
            solve(activity);
            ListView ranks = activity.findViewById(R.id.challenge_rank_list);
            waitFor(() -> ranks.getChildCount() > 0);
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    @Test
    public void aRecycledRankRowShowsOnlyItsOwnMarks() throws Exception {
        // Four results; the second has place 2, matching the challenge's own place, and the third
        // has place 0.
        Challenge challenge = new Challenge(new JSONObject("{\"id\":1,\"place\":2,\"my_time\":5.0,"
                + "\"challenge_results_compact\":[{\"user_name\":\"Ann\",\"place\":1,\"time\":4,\"facebook_uid\":11},"
                + "{\"user_name\":\"Me\",\"place\":2,\"time\":5},{\"place\":0},"
                + "{\"user_name\":\"Dan\",\"place\":4,\"time\":9,\"facebook_uid\":44}]}"));
        ChallengeRankListAdapter adapter = new ChallengeRankListAdapter(app, Picasso.with(app), challenge, null, null, 10);
        // First place, the player's own row, a separator, then fourth place, all in one row view.
        View row = null;
        for (int position = 0; position < 4; position++) {
            // The previous row is passed back as convertView, so one view is reused for all four
            // positions and the last call must undo what earlier rows set.
            row = adapter.getView(position, row, new ListView(app));
        }
        assertEquals(View.GONE, row.findViewById(R.id.crown).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.medal).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.profile_picture).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.alternate_profile_pic).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rank).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.time).getVisibility());
        // The reused row ends with a transparent background.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void noAdsShowsAfterASolveAndOnlyAPaidPurchaseKeepsTheBannerOff() throws Exception {
        // The configuration the home loads from the stand-in names an ad provider.
        AppConfiguration config = AppConfigFactory.obtainManager(app, EventBus.getDefault());
        // Loads the config; the wait ends once banner ads are on.
        config.loadAppConfigFromServer();
        waitFor(config::isShowBannerAds);
        Challenge challenge = newChallenge("10");
        CompetitivePuzzleActivity first = open(challenge);
        solve(first);
        View noAds = first.findViewById(R.id.no_ads_button);
        assertEquals(View.VISIBLE, noAds.getVisibility());
        View results = first.findViewById(R.id.challenge_results_layout);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        // The results panel must end at or above the banner's top edge.
        assertTrue(results.getBottom() <= first.findViewById(R.id.admob_banner).getTop());
        // A finger tap at the button's centre on screen, through whatever lies on top of it.
        int[] at = new int[2];
        noAds.getLocationOnScreen(at);
        View screen = first.getWindow().getDecorView();
        // The events go to the decor view, so whichever view lies on top at that point receives
        // them, as a real tap would.
        touch(screen, MotionEvent.ACTION_DOWN, at[0] + noAds.getWidth() / 2f, at[1] + noAds.getHeight() / 2f);
        touch(screen, MotionEvent.ACTION_UP, at[0] + noAds.getWidth() / 2f, at[1] + noAds.getHeight() / 2f);
        idle();
        // The tap ends in the purchase error toast, with the banner still visible and no-ads not
        // set.
        assertEquals(app.getString(R.string.error_purchase), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, first.findViewById(R.id.admob_banner).getVisibility());
        assertFalse(PaymentManager.getInstance(app, null).isNoAds());

        // Only test code pays: the purchase listener gets a paid answer.
        Field listener = PaymentManager.class.getDeclaredField("mPurchaseFinishedNoAdsListener");
        listener.setAccessible(true);
        ((IabHelper.OnIabPurchaseFinishedListener) listener.get(PaymentManager.getInstance(app, null)))
                .onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "paid"),
                        new Purchase("inapp", "{\"productId\":\"" + PaymentManager.SKU_NO_ADS
                                + "\",\"orderId\":\"test-order\"}", "test"));
        idle();
        // The first activity is destroyed before a second opens on the same challenge.
        controller.pause().stop().destroy();

        CompetitivePuzzleActivity second = open(challenge);
        solve(second);
        // After the paid purchase, the second activity hides both the banner and the no-ads
        // button.
        assertEquals(View.GONE, second.findViewById(R.id.admob_banner).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.no_ads_button).getVisibility());
    }

    @Test
    public void aPuzzleLaidOutAgainFollowsOnlyItsOwnCounts() throws Exception {
        CompetitivePuzzleActivity activity = open(newChallenge("60"));
        activity.findViewById(R.id.dismiss_button).performClick();
        PuzzleLayout layout = activity.findViewById(R.id.puzzle_layout);
        // mPuzzle is private, so reflection reads it to lay the same puzzle out again.
        Field loaded = CompetitivePuzzleActivity.class.getDeclaredField("mPuzzle");
        loaded.setAccessible(true);
        Puzzle puzzle = (Puzzle) loaded.get(activity);

        // Swaps alone: a tap no longer turns a tile.
        layout.layoutPuzzle(puzzle, true, 3, 0, 0);
        idle();
        PuzzleNode node = layout.getPuzzleNodes().get(0);
        touch(layout, MotionEvent.ACTION_DOWN, node);
        touch(layout, MotionEvent.ACTION_UP, node);
        idle();
        assertFalse(node.isRotated());

        // No counts at all: the tiles are shuffled at random and the share solved is still a percentage.
        layout.layoutPuzzle(puzzle, true, 0, 0, 0);
        long percent = layout.calculatePercentFinished();
        assertTrue(percent >= 0 && percent <= 100);
    }

    @Test
    public void aLevelThatIsNotBundledDownloadsAndLoads() {
        // Switches to level 1 of nature.sea before open, because newChallenge and open read these
        // fields.
        episode = TestSupport.catalogue().getEpisodeById("nature.sea");
        level = episode.getLevelAt(1);
        CompetitivePuzzleActivity activity = open(newChallenge("10"));
        assertFalse(((PuzzleLayout) activity.findViewById(R.id.puzzle_layout)).isPuzzleSolved());
    }

    @Test
    public void theDifficultyLabelFollowsTheChallengesBand() {
        TextView label = open(newChallenge("60")).findViewById(R.id.difficulty_string);
        // Difficulty 60 shows the medium label; after the first activity is destroyed, 160 shows
        // extremely hard.
        assertEquals(app.getString(R.string.difficulty_medium), label.getText().toString());
        controller.pause().stop().destroy();
        label = open(newChallenge("160")).findViewById(R.id.difficulty_string);
        assertEquals(app.getString(R.string.difficulty_extremely_hard), label.getText().toString());
    }

    // ---- helpers ----

    private Challenge newChallenge(String difficulty) {
        // Creates the challenge and reads it back, so the returned Challenge carries the server's
        // details.
        CreateChallengeResponse created = TestSupport.call(h -> client.createChallenge(level.getEplev(), difficulty, h));
        ChallengeResponse details = TestSupport.call(h -> client.getChallengeDetails(
                String.valueOf(created.getChallengeId()), h));
        return details.getChallenge();
    }

    private CompetitivePuzzleActivity open(Challenge challenge) {
        controller = Robolectric.buildActivity(CompetitivePuzzleActivity.class,
                CompetitivePuzzleActivity.obtainIntentCompetitive(app, episode, level, challenge)).setup();
        CompetitivePuzzleActivity activity = controller.get();
        PuzzleLayout layout = activity.findViewById(R.id.puzzle_layout);
        // Each poll runs the downloads started so far, so a level missing from the assets can
        // arrive before the nodes appear.
        waitFor(() -> {
            TestSupport.runStartedDownloads();
            return !layout.getPuzzleNodes().isEmpty();
        });
        return activity;
    }

    /** Plays the puzzle to its end with the player's gestures: drags, taps and long presses. */
    private PuzzleLayout solve(CompetitivePuzzleActivity activity) {
        activity.findViewById(R.id.dismiss_button).performClick();
        PuzzleLayout layout = activity.findViewById(R.id.puzzle_layout);
        idle();
        // For each slot holding the wrong piece, presses the node in that slot and releases on the
        // node whose order equals the slot, a drag from one to the other.
        for (int slot = 0; slot < layout.getPieces().size(); slot++) {
            if (layout.getPieces().get(slot).getOrder() != slot) {
                PuzzleNode from = nodeAt(layout, slot);
                PuzzleNode to = null;
                for (PuzzleNode node : layout.getPuzzleNodes()) {
                    if (node.getOrder() == slot) to = node;
                }
                touch(layout, MotionEvent.ACTION_DOWN, from);
                touch(layout, MotionEvent.ACTION_UP, to);
                idle();
            }
        }
        for (PuzzleNode node : layout.getPuzzleNodes()) {
            // A short tap turns a rotated tile.
            if (node.isRotated()) {
                touch(layout, MotionEvent.ACTION_DOWN, node);
                touch(layout, MotionEvent.ACTION_UP, node);
                idle();
            }
            if (node.isFlipped()) {
                touch(layout, MotionEvent.ACTION_DOWN, node);
                // Holding 1100 ms of main-looper time between down and up makes a long press, used
                // for flipped tiles.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
                touch(layout, MotionEvent.ACTION_UP, node);
                idle();
            }
        }
        return layout;
    }

    private static PuzzleNode nodeAt(PuzzleLayout layout, int slot) {
        for (PuzzleNode node : layout.getPuzzleNodes()) {
            // Matches by piece identity to find the node that shows the piece in that slot.
            if (node.getPiece() == layout.getPieces().get(slot)) return node;
        }
        throw new AssertionError("no node in slot " + slot);
    }

    private static void touch(PuzzleLayout layout, int action, PuzzleNode node) {
        // Touches the node's centre: a node at x 100 with width 50 is touched at x 125.
        touch(layout, action, node.getXPos() + node.getWidth() / 2f, node.getYPos() + node.getHeight() / 2f);
    }

    private static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0; recycle returns the event to
        // the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        // Advances the main looper by 400 ms and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
