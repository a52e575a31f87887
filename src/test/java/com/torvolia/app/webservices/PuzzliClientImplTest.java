package com.torvolia.app.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;

import com.torvolia.app.TestSupport;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.model.ChallengeUser;
import com.torvolia.app.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PuzzliClientImplTest {

    private PuzzliClient client;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        client = TestSupport.signIn("device-client");
    }

    @Test
    public void aScoredChallengeComesBackRankedWithThatTime() {
        // The client's base URL must use https.
        assertTrue(ClientEnvironment.currentEnvironment().getBaseUrl().startsWith("https://"));
        int id = TestSupport.<CreateChallengeResponse>call(
                h -> client.createChallenge("nature.forest-2", "10", h)).getChallengeId();
        // The time is sent as the string "42.50" and comes back below as the double 42.5.
        TestSupport.call(h -> client.updateChallengeScore(id, "42.50", "0:0,42.50:100", 2, 1, "169", h));
        Challenge challenge = TestSupport.<ChallengeResponse>call(
                h -> client.getChallengeDetails(String.valueOf(id), h)).getChallenge();
        // With a single scored entry, the challenge places first. The first row of getOtherUsers
        // also carries place 1 and the submitted time.
        assertEquals(1, challenge.getPlace());
        ChallengeUser row = challenge.getOtherUsers().get(0);
        assertEquals(1, row.getPlace());
        assertEquals(42.5, row.getTime(), 0.001);
    }

    @Test
    public void anErrorReplyReachesOnFailure() {
        // The same user id with a replaced key, so the server refuses the request and onFailure is
        // called.
        client.setCurrentUser(new User(client.getCurrentUser().getId(), "not-the-key"));
        AtomicReference<Throwable> failure = new AtomicReference<>();
        client.getParticipatingChallenges(new ResponseHandler<ParticipatingChallengesResponse>() {
            @Override
            public void onSuccess(ParticipatingChallengesResponse response) {
                throw new AssertionError("accepted a wrong key");
            }

            @Override
            public void onFailure(Throwable error) {
                failure.set(error);
            }
        });
        TestSupport.waitFor(() -> failure.get() != null);
        assertTrue(failure.get() instanceof PuzzliClientException);
    }

    @Test
    public void aRequestThatCannotConnectFailsWithOrWithoutAHandler() throws Exception {
        // A socket opened and closed at once yields a port with no listener.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // setProperty returns the previous value, which the finally block puts back so later tests
        // are not affected.
        String port = System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        AtomicReference<Throwable> failure = new AtomicReference<>();
        try {
            // Sent with no handler; this request must fail without throwing for the test to pass.
            client.getParticipatingChallenges(null);
            client.getParticipatingChallenges(new ResponseHandler<ParticipatingChallengesResponse>() {
                @Override
                public void onSuccess(ParticipatingChallengesResponse response) {
                    throw new AssertionError("answered with no server");
                }

                @Override
                public void onFailure(Throwable error) {
                    failure.set(error);
                }
            });
            TestSupport.waitFor(() -> failure.get() != null);
            // Gives the handlerless request time to fail and runs anything posted to the main
            // looper, so a crash on that path shows up inside this test.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // A transport failure arrives as Volley's own error type, unlike the server's refusal,
        // which arrives as PuzzliClientException.
        assertTrue(failure.get() instanceof VolleyError);
    }
}
