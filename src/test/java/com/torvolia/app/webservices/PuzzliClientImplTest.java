package com.torvolia.app.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvolia.app.TestSupport;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.model.ChallengeUser;
import com.torvolia.app.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PuzzliClientImplTest {

    private PuzzliClient client;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        client = PuzzliClientFactory.obtainInstance(RuntimeEnvironment.getApplication());
        AtomicReference<User> user = new AtomicReference<>();
        client.authorizeWithDeviceId("device-client", new Handler<AuthResponse>() {
            @Override
            public void onSuccess(AuthResponse response) {
                user.set(response.getUser());
            }
        });
        TestSupport.waitFor(() -> user.get() != null);
        client.setCurrentUser(user.get());
    }

    @Test
    public void aScoredChallengeComesBackRankedWithThatTime() {
        AtomicReference<Challenge> result = new AtomicReference<>();
        client.createChallenge("nature.forest-2", "10", new Handler<CreateChallengeResponse>() {
            @Override
            public void onSuccess(CreateChallengeResponse created) {
                int id = created.getChallengeId();
                client.updateChallengeScore(id, "42.50", "0:0,42.50:100", 2, 1, "169", new Handler<PuzzliResponse>() {
                    @Override
                    public void onSuccess(PuzzliResponse scored) {
                        client.getChallengeDetails(String.valueOf(id), new Handler<ChallengeResponse>() {
                            @Override
                            public void onSuccess(ChallengeResponse details) {
                                result.set(details.getChallenge());
                            }
                        });
                    }
                });
            }
        });
        TestSupport.waitFor(() -> result.get() != null);
        Challenge challenge = result.get();
        assertEquals(1, challenge.getPlace());
        ChallengeUser row = challenge.getOtherUsers().get(0);
        assertEquals(1, row.getPlace());
        assertEquals(42.5, row.getTime(), 0.001);
    }

    @Test
    public void anErrorReplyReachesOnFailure() {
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

    private abstract static class Handler<T extends PuzzliResponse> implements ResponseHandler<T> {
        @Override
        public void onFailure(Throwable error) {
            throw new AssertionError(error);
        }
    }
}
