package com.torvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.torvolia.app.R;
import com.torvolia.app.TestSupport;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.webservices.CreateChallengeResponse;
import com.torvolia.app.webservices.PuzzliClient;
import com.torvolia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartChallengeActivityTest {

    private StandInServer server;
    private Challenge challenge;
    private StartChallengeActivity activity;

    /** Signs in, and opens the invite screen for a new challenge on the first forest level, as the home does. */
    @Before
    public void setUp() {
        // The server is kept so the tests can read a challenge's stored state after the screen
        // acts on it.
        server = TestSupport.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        PuzzliClient client = TestSupport.signIn("invites-device");
        EpisodeManager episodes = TestSupport.catalogue();
        Level level = episodes.getEpisodeById("nature.forest").getLevelAt(0);
        // The current difficulty level is sent as its decimal string, as createChallenge takes it.
        String difficulty = String.valueOf(
                AppConfigFactory.obtainManager(app, EventBus.getDefault()).getCurrentDifficultyLevel());
        // The handler's CreateChallengeResponse is unwrapped to the id the server assigned, and
        // the Challenge is built from that id.
        challenge = new Challenge(TestSupport.<CreateChallengeResponse>call(
                h -> client.createChallenge(level.getEplev(), difficulty, h)).getChallengeId());
        activity = Robolectric.buildActivity(StartChallengeActivity.class,
                StartChallengeActivity.obtainIntentNewChallenge(app, level, challenge)).setup().get();
    }

    @Test
    public void theLevelImageShowsDimmedBehind() {
        BitmapDrawable background = (BitmapDrawable) activity.findViewById(R.id.start_challenge_root).getBackground();
        assertNotNull(background.getBitmap());
        // The background is drawn at alpha 120 of 255, which dims the level image behind the
        // controls.
        assertEquals(120, background.getAlpha());
    }

    @Test
    public void emailInviteCarriesTheUrlAndLeavingActivates() {
        activity.findViewById(R.id.email_invite).performClick();
        // Robolectric records the started intent instead of launching a mail app, so the intent
        // can be inspected.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail body must contain this challenge's URL, which ties the invite to the id created
        // in setUp.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(challenge.getChallengeUrl()));
        activity.findViewById(R.id.back).performClick();
        // Marking the challenge active on the server happens after back is clicked and does not
        // finish at once, so the stored "active" flag is polled.
        TestSupport.waitFor(() -> Boolean.TRUE.equals(server.challenge(challenge.getChallengeId()).get("active")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithoutInviteRemovesTheChallenge() {
        activity.onBackPressed();
        // The server returns null for a challenge it no longer holds, so polling for null waits
        // until the removal has happened.
        TestSupport.waitFor(() -> server.challenge(challenge.getChallengeId()) == null);
        assertTrue(activity.isFinishing());
    }
}
