package com.torvolia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torvolia.app.R;
import com.torvolia.app.TestSupport;
import com.torvolia.app.episodes.EpisodeFactory;
import com.torvolia.app.episodes.EpisodeManager;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.model.AppConfigFactory;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.webservices.AuthResponse;
import com.torvolia.app.webservices.CreateChallengeResponse;
import com.torvolia.app.webservices.PuzzliClient;
import com.torvolia.app.webservices.PuzzliClientFactory;
import com.torvolia.app.webservices.PuzzliResponse;
import com.torvolia.app.webservices.ResponseHandler;
import com.torvolia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class StartChallengeActivityTest {

    private StandInServer server;
    private Challenge challenge;
    private StartChallengeActivity activity;

    /** Signs in, and opens the invite screen for a new challenge on the first forest level, as the home does. */
    @Before
    public void setUp() {
        server = TestSupport.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        PuzzliClient client = PuzzliClientFactory.obtainInstance(app);
        client.setCurrentUser(StartChallengeActivityTest.<AuthResponse>call(
                h -> client.authorizeWithDeviceId("invites-device", h)).getUser());
        EpisodeManager episodes = EpisodeFactory.obtainManager(app, EventBus.getDefault());
        episodes.fetchEpisodeList();
        TestSupport.waitFor(() -> episodes.getEpisodeById("nature.forest") != null);
        Level level = episodes.getEpisodeById("nature.forest").getLevelAt(0);
        String difficulty = String.valueOf(
                AppConfigFactory.obtainManager(app, EventBus.getDefault()).getCurrentDifficultyLevel());
        challenge = new Challenge(StartChallengeActivityTest.<CreateChallengeResponse>call(
                h -> client.createChallenge(level.getEplev(), difficulty, h)).getChallengeId());
        activity = Robolectric.buildActivity(StartChallengeActivity.class,
                StartChallengeActivity.obtainIntentNewChallenge(app, level, challenge)).setup().get();
    }

    @Test
    public void emailInviteCarriesTheUrlAndLeavingActivates() {
        activity.findViewById(R.id.email_invite).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(challenge.getChallengeUrl()));
        activity.findViewById(R.id.back).performClick();
        TestSupport.waitFor(() -> Boolean.TRUE.equals(server.challenge(challenge.getChallengeId()).get("active")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithoutInviteRemovesTheChallenge() {
        activity.onBackPressed();
        TestSupport.waitFor(() -> server.challenge(challenge.getChallengeId()) == null);
        assertTrue(activity.isFinishing());
    }

    /** Runs one app client call and returns its successful answer. */
    static <T extends PuzzliResponse> T call(Consumer<ResponseHandler<T>> request) {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new ResponseHandler<T>() {
            @Override
            public void onSuccess(T response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Throwable error) {
                answer.set(error);
            }
        });
        TestSupport.waitFor(() -> answer.get() != null);
        if (answer.get() instanceof Throwable) {
            throw new AssertionError((Throwable) answer.get());
        }
        @SuppressWarnings("unchecked")
        T response = (T) answer.get();
        return response;
    }
}
