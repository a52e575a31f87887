/*
 * Drives GcmIntentService and the EpisodesActivity intents it leads to, under Robolectric, against
 * the StandInServer that TestSupport.freshApp returns. Push tests broadcast a receive intent, run
 * the service that the broadcast starts, read the single posted notification, and replay its
 * content intent into EpisodesActivity to see which CompetitivePuzzleActivity intent the home
 * starts. The unlock and gift tests skip the push and open EpisodesActivity directly with the
 * notification extras. They then check episode and help-pack state through the shared factories.
 */
package com.torvolia.app.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.torvolia.app.R;
import com.torvolia.app.TestSupport;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.helppacks.HelpFactory;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.ui.CompetitivePuzzleActivity;
import com.torvolia.app.ui.EpisodesActivity;
import com.torvolia.app.util.Prefs;
import com.torvolia.app.util.PrefsUtil;
import com.torvolia.app.webservices.CreateChallengeResponse;
import com.torvolia.app.webservices.PuzzliClient;
import com.torvolia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;


import java.time.LocalDate;
import java.time.ZoneOffset;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        // Build.SERIAL is set to the same string that createChallenge passes to signIn.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "device-push");
    }

    @Test
    public void aChallengePushNotifiesAndItsIntentOpensTheChallenge() {
        // A challenge on nature.forest-1 is created first, so the push carries an id the server
        // knows.
        int challengeId = createChallenge("nature.forest-1");
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra(GcmIntentService.COLLAPSE_KEY, "You were challenged")
                .putExtra(GcmIntentService.T, GcmIntentService.CHALLENGE)
                .putExtra(GcmIntentService.ID, String.valueOf(challengeId))
                .putExtra(GcmIntentService.SOUND, "notif");
        Notification notification = notify(push);
        // The SOUND extra turns into an android.resource URI within this package on the posted
        // notification.
        assertEquals("android.resource://com.torvolia.app/2130968584", notification.sound.toString());
        // The id was pushed as a string; the player intent must carry a Challenge, as a
        // Serializable extra, with that same numeric id.
        assertEquals(challengeId, ((Challenge) openPlayer(notification).getSerializableExtra(
                CompetitivePuzzleActivity.EXTRA_CHALLENGE)).getChallengeId());
    }

    @Test
    public void aDailyPushOpensTheDailyChallengeWithItsRewardsLink() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra(GcmIntentService.COLLAPSE_KEY, "Today's puzzle")
                .putExtra(GcmIntentService.T, GcmIntentService.OPEN_DAILY_CHALLENGE);
        Intent player = openPlayer(notify(push));
        Challenge daily = (Challenge) player.getSerializableExtra(CompetitivePuzzleActivity.EXTRA_CHALLENGE);
        assertTrue(daily.isDailyChallenge());
        // The daily challenge must expire at the next UTC midnight in epoch seconds: for epoch day
        // d the value is (d + 1) * 86400.
        long dayEnd = (LocalDate.now(ZoneOffset.UTC).toEpochDay() + 1) * 24 * 3600;
        assertEquals(dayEnd, server.challenge(daily.getChallengeId()).get("expires_at_ts"));
        // Running the player itself shows that the rewards view is visible for a daily challenge.
        CompetitivePuzzleActivity activity = Robolectric.buildActivity(CompetitivePuzzleActivity.class, player)
                .setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rewards).getVisibility());
    }

    @Test
    public void anUnlockMessageOpensTheNamedEpisode() {
        // "city.streets" is shared as /a/unlock/steerts.
        Intent open = new Intent(app, EpisodesActivity.class)
                .putExtra(GcmIntentService.NOTIF_TYPE, GcmIntentService.UNLOCK_EPISODE_NOTIF)
                .putExtra(GcmIntentService.REVERSED_EP_KEY, "steerts");
        // Setup processes the unlock extras; the unlock can finish later, so the wait polls until
        // the episode exists and is unlocked.
        Robolectric.buildActivity(EpisodesActivity.class, open).setup();
        EpisodeManager manager = EpisodeFactory.obtainManager(app, EventBus.getDefault());
        TestSupport.waitFor(() -> manager.getEpisodeById("city.streets") != null
                && !manager.isEpisodeLocked(manager.getEpisodeById("city.streets")));
        Episode episode = manager.getEpisodeById("city.streets");
        assertTrue(manager.isLevelInProgress(episode, episode.getLevelAt(0)));
        // Only the named episode opens, and its sibling in the same bundle stays locked.
        assertTrue(manager.isEpisodeLocked(manager.getEpisodeById("city.lights")));
    }

    @Test
    public void aGiftTheServerRefusesGrantsNothing() {
        // The balance is read before the gift is handled, so the later check can show it
        // unchanged.
        int before = HelpFactory.obtainHelpStore(app).currentBalance();
        Intent open = new Intent(app, EpisodesActivity.class)
                .putExtra(GcmIntentService.NOTIF_TYPE, GcmIntentService.GIFT)
                .putExtra(GcmIntentService.GIFT_NAME, GcmIntentService.UNLOCK_ALL)
                .putExtra(GcmIntentService.GIFT_CODE, "made-up")
                .putExtra(GcmIntentService.GIFT_FROM, "Ann");
        Robolectric.buildActivity(EpisodesActivity.class, open).setup();
        // Waits until the server has recorded a gift request, then drains the main looper so any
        // callback posted for the reply runs before the asserts.
        TestSupport.waitFor(() -> !server.records("gift").isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EpisodeManager manager = EpisodeFactory.obtainManager(app, EventBus.getDefault());
        assertFalse(manager.isUnlockedEverything());
        assertEquals(before, HelpFactory.obtainHelpStore(app).currentBalance());
        // No alert dialog is shown for the refused gift.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Delivers a push as GCM would and returns the notification it posts. */
    private Notification notify(Intent push) {
        // The broadcast only leads to a recorded service start; the test builds and starts that
        // service itself from the captured intent.
        app.sendBroadcast(push);
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expects exactly one posted notification.
        TestSupport.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** Taps the notification and returns the player intent that the home starts for it. */
    private Intent openPlayer(Notification notification) {
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent, which is
        // launched into a new EpisodesActivity as a tap would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        EpisodesActivity home = Robolectric.buildActivity(EpisodesActivity.class, open).setup().get();
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The home must forward to CompetitivePuzzleActivity; any other next activity fails here.
        assertEquals(CompetitivePuzzleActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private int createChallenge(String eplev) {
        PuzzliClient client = TestSupport.signIn("device-push");
        // Stores the signed-in user under Prefs.CURRENT_USER so the app sees the same user as the
        // client; commit writes synchronously before the challenge is created.
        PrefsUtil.obtainPrefs(app).edit().putString(Prefs.CURRENT_USER, client.getCurrentUser().toJson()).commit();
        return TestSupport.<CreateChallengeResponse>call(h -> client.createChallenge(eplev, "10", h)).getChallengeId();
    }
}
