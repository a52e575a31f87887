/*
 * Talks to the game's backend over HTTP: each public method turns its arguments into a
 * PuzzliRequest through the builder (URL from mEnvironment, HTTP method, string parameters,
 * optional user, listeners) and adds it to the Volley RequestQueue, returning before any reply
 * arrives. Replies for calls that take a ResponseHandler are wrapped in a typed PuzzliResponse
 * subclass and passed to deliverResponse, which parses first and then calls onSuccess, or
 * onFailure if parsing throws. Network errors go to the handler's onFailure directly. The one
 * piece of shared state is mCurrentUser, set through setCurrentUser; methods that attach a user
 * either skip silently, throw IllegalStateException through validateAuth, or attach it only when
 * present, so setCurrentUser must run before the user-bound calls can send anything.
 */
package com.torvolia.app.webservices;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvolia.app.episodes.Episode;
import com.torvolia.app.episodes.Level;
import com.torvolia.app.model.Challenge;
import com.torvolia.app.model.SocialPuzzle;
import com.torvolia.app.model.User;
import com.torvolia.app.puzzle.Puzzle;
import com.torvolia.app.util.Logger;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Every method is asynchronous: it only builds and enqueues a request. Callers learn the outcome
 * only through a ResponseHandler, and only for the methods that take one; the others either log
 * the reply or attach no listeners at all.
 */
public class PuzzliClientImpl implements PuzzliClient {
    /**
     * Every request built here is added to this queue. When requests are sent and when their
     * callbacks run is up to the queue, not the order in which these methods were called.
     */
    private final RequestQueue mRequestQueue;
    /**
     * Source of all request URLs. Some methods use relativeUrl(path) and others use getBaseUrl()
     * plus the path, so a change to how URLs are formed has to account for both styles.
     */
    private final ClientEnvironment mEnvironment;
    /**
     * Null until setCurrentUser is called. Most methods read it at call time and pass it to the
     * builder's user(...); its null state decides whether a call sends anything, throws, or goes
     * without a user.
     */
    private User mCurrentUser;

    /**
     * Stores the queue and environment but sets no user, so until setCurrentUser runs, the
     * user-bound methods either do nothing or throw.
     */
    protected PuzzliClientImpl(RequestQueue requestQueue, ClientEnvironment environment) {
        mRequestQueue = requestQueue;
        mEnvironment = environment;
    }

    /**
     * Replaces the user for all later calls; passing null returns the client to the state where
     * user-bound calls skip or throw. Reassigning the field does not change requests already
     * enqueued, because they received the earlier reference when they were built.
     */
    @Override
    public void setCurrentUser(User user) {
        mCurrentUser = user;
    }

    /**
     * Does nothing when no user is set. lastLevel is dereferenced in both branches below, so it
     * must be non-null; episode may be null, and in that case lastLevel also supplies the episode
     * index and id. The reply is only logged, so the caller never learns whether the progress was
     * stored.
     */
    @Override
    public void markProgress(Episode episode, Level lastLevel, int remainingMoves, int difficulty,
                             String totalPlayingTime, String puzzlePlayingTime) {
        if (mCurrentUser != null) {
            validateAuth();

            String episodeIndex;
            String eplev;
            // Picks where the episode values come from. For example, with an episode whose id is 3
            // and a lastLevel whose index is 7, eplev becomes "3-7" and the episode index comes
            // from the episode; without an episode, both the index and the id are read from
            // lastLevel.
            if (episode != null) {
                episodeIndex = String.valueOf(episode.getEpisodeIndex());
                eplev = episode.getEpisodeId() + "-" + lastLevel.getLevelIndex();
            } else {
                episodeIndex = String.valueOf(lastLevel.getEpisodeIndex());
                eplev = lastLevel.getEpisodeId() + "-" + lastLevel.getLevelIndex();
            }

            // All values travel as strings: the ints are converted with String.valueOf, for
            // example remainingMoves 12 becomes "12", while the two playing-time strings are
            // passed through exactly as the caller formatted them.
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.
                            relativeUrl("/user/set_progress")).
                    user(mCurrentUser).
                    method(Request.Method.POST).
                    addParam("episode", episodeIndex).
                    addParam("level", String.valueOf(lastLevel.getLevelIndex())).
                    addParam("eplev", eplev).
                    addParam("remaining_moves", String.valueOf(remainingMoves)).
                    addParam("difficulty", String.valueOf(difficulty)).
                    addParam("total_puzzling_time", totalPlayingTime).
                    addParam("puzzling_time", puzzlePlayingTime).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Logger.logI("Marked user progress: " +
                                    jsonObject.toString());
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.logI("Failed to mark progress: " +
                                    volleyError.getMessage());
                        }
                    }).build();
            // The method returns here, right after enqueuing; the listeners above only write the
            // reply or error message to the log.
            mRequestQueue.add(request);
        }
    }

    /**
     * Throws IllegalStateException when no user is set, before anything is built. onActivate posts
     * to the same "/user/on_active" path but skips silently instead of throwing, and it forms its
     * URL with getBaseUrl() rather than relativeUrl.
     */
    @Override
    public void markActive() {
        validateAuth();

        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.
                        relativeUrl("/user/on_active")).
                user(mCurrentUser).
                method(Request.Method.POST).
                listener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Logger.logI("Marked active user: " +
                                jsonObject.toString());
                    }
                }).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.logI("Failed to mark active: " +
                                volleyError.getMessage());
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Needs no user and attaches none, so it can run before authorization. Each duration is
     * divided by 1000 with integer division, which drops the remainder: a blipPeriod of 90500 is
     * sent as "90", and any value below 1000 is sent as "0".
     */
    @Override
    public void sendBlip(long blipPeriod, long uptime, long activeUptime) {
        // The listeners are set before the parameters here; the builder is chained, so the order
        // of the calls on it does not matter to the request that build() returns.
        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.
                        relativeUrl("/system/add_blip")).
                method(Request.Method.GET).
                listener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Logger.logD("Blip response: " +
                                jsonObject.toString());
                    }
                }).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logger.logD("Failed to send blip: " +
                                volleyError.getMessage());
                    }
                }).
                addParam("app", "android").
                addParam("period", String.valueOf(blipPeriod / 1000L)).
                addParam("tot_uptime", String.valueOf(uptime / 1000L)).
                addParam("act_uptime", String.valueOf(activeUptime / 1000L)).
                build();
        mRequestQueue.add(request);
    }

    /**
     * Does nothing when no user is set. The name is prefixed before sending, so an eventName of
     * "level_won" goes out as "event/level_won"; no count parameter is added.
     */
    @Override
    public void sendEvent(String eventName) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.
                            relativeUrl("/event/inc")).
                    method(Request.Method.POST).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Logger.logD("Event response: " +
                                    jsonObject.toString());
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.logD("Failed to send event: " +
                                    volleyError.getMessage());
                        }
                    }).
                    user(mCurrentUser).
                    addParam("name", "event/" + eventName).

                    build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Same as the one-argument form, plus a "num" parameter: a count of 5 is sent as "5". There is
     * no check on the count, so zero or negative values are sent as given.
     */
    @Override
    public void sendEvent(String eventName, int count) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.
                            relativeUrl("/event/inc")).
                    method(Request.Method.POST).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Logger.logD("Event response: " +
                                    jsonObject.toString());
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.logD("Failed to send event: " +
                                    volleyError.getMessage());
                        }
                    }).
                    user(mCurrentUser).
                    addParam("name", "event/" + eventName).
                    addParam("num", String.valueOf(count)).
                    build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Unlike the two sendEvent methods, the name is sent without the "event/" prefix. The builder
     * is kept in a variable so that the map can be added with a separate addParam call that takes
     * a Map under the key "params". Nothing is sent when no user is set.
     */
    @Override
    public void sendLandingEvent(String eventName, Map<String, String> params) {
        if (mCurrentUser != null) {
            PuzzliRequest.Builder requestBuilder = new PuzzliRequest.Builder().
                    url(mEnvironment.
                            relativeUrl("/event/inc")).
                    method(Request.Method.POST).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Logger.logD("Event response: " +
                                    jsonObject.toString());
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.logD("Failed to send event: " +
                                    volleyError.getMessage());
                        }
                    }).
                    user(mCurrentUser).
                    addParam("name", eventName);
            requestBuilder.addParam("params", params);
            mRequestQueue.add(requestBuilder.build());
        }
    }

    /**
     * Does nothing when no user is set. The product, transaction and origin strings are passed
     * through unchanged, and the reply is only logged at debug level, under the same messages used
     * by the event methods.
     */
    @Override
    public void sendPurchaseEvent(String productId, String transactionId, String origin) {
        if (mCurrentUser != null) {
            PuzzliRequest.Builder requestBuilder = new PuzzliRequest.Builder().
                    url(mEnvironment.
                            relativeUrl("/user/notify_purchase")).
                    method(Request.Method.POST).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Logger.logD("Event response: " +
                                    jsonObject.toString());
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.logD("Failed to send event: " +
                                    volleyError.getMessage());
                        }
                    }).
                    addParam("product_id", productId).
                    addParam("transaction_identifier", transactionId).
                    addParam("origin", origin).
                    user(mCurrentUser);

            mRequestQueue.add(requestBuilder.build());
        }
    }

    /**
     * May return null, both before setCurrentUser has run and after it is called with null.
     */
    @Override
    public User getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Unlike most calls, this one is sent even without a user; the user is attached only when one
     * is set. friendsFbUids travels as a single parameter, so any joining of several ids is the
     * caller's job. A null handler is allowed: errors are then dropped, and the reply is still
     * parsed.
     */
    @Override
    public void getFriendsResults(String friendsFbUids, final ResponseHandler<RankListResponse> handler) {
        PuzzliRequest.Builder builder = new PuzzliRequest.Builder().
                url(mEnvironment.getBaseUrl() + "/user/get_ranking").
                method(Request.Method.POST).
                addParam("friends_fbuids", friendsFbUids).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The null check lets callers pass no handler at all; the same guard
                        // appears in every error listener below that forwards to a handler.
                        if (handler != null) {
                            handler.onFailure(error);
                        }
                    }
                }).
                listener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Wraps the raw JSON, then deliverResponse parses it before the handler
                        // sees it, so a reply that fails to parse reaches onFailure instead of
                        // onSuccess.
                        RankListResponse response = new RankListResponse(json);
                        deliverResponse(response, handler);
                    }
                });
        if (mCurrentUser != null) {
            builder.user(mCurrentUser);
        }
        PuzzliRequest request = builder.build();
        mRequestQueue.add(request);
    }

    /**
     * Needs no user, since it is one of the calls that authorizes. expiration is converted with
     * Date.toString, which uses the default time zone and a form such as "Tue Mar 04 10:15:00 CET
     * 2025"; it must not be null, or the call throws before anything is enqueued.
     */
    @Override
    public void authorizeWithFacebookMobile(String accessToken, Date expiration, String deviceId, String appId, final ResponseHandler<PuzzliResponse> handler) {
        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.getBaseUrl() + "/auth/authorize_with_facebook_mobile").
                method(Request.Method.POST).
                addParam("token", accessToken).
                addParam("expiry", expiration.toString()).
                addParam("device_id", deviceId).
                addParam("app_id", appId).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (handler != null) {
                            handler.onFailure(error);
                        }
                    }
                }).
                listener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        PuzzliResponse response = new PuzzliResponse(json);
                        deliverResponse(response, handler);
                    }
                }).
                build();

        mRequestQueue.add(request);
    }

    /**
     * When no user is set, nothing is sent and the handler is never called, neither onSuccess nor
     * onFailure, so a caller waiting for a reply gets none. The same holds for every
     * handler-taking method guarded by a user check.
     */
    @Override
    public void verifyGiftCode(String giftName, String giftCode, final ResponseHandler<PuzzliResponse> handler) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/user/claim_gift").
                    method(Request.Method.POST).
                    addParam("name", giftName).
                    addParam("code", giftCode).
                    user(mCurrentUser).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (handler != null) {
                                handler.onFailure(error);
                            }
                        }
                    }).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            PuzzliResponse response = new PuzzliResponse(json);
                            deliverResponse(response, handler);
                        }
                    }).
                    build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Looks up a challenge by its id. Without a user set, nothing is sent and the handler is never
     * called.
     */
    @Override
    public void getChallengeDetails(String challengeId, final ResponseHandler<ChallengeResponse> handler) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/get").
                    method(Request.Method.POST).
                    addParam("id", challengeId).
                    user(mCurrentUser).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (handler != null) {
                                handler.onFailure(error);
                            }
                        }
                    }).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            ChallengeResponse response = new ChallengeResponse(json);
                            deliverResponse(response, handler);
                        }
                    }).
                    build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Posts to the same "/challenge/get" path as the id-based lookups, but identifies the
     * challenge by a "code" parameter in place of "id".
     */
    @Override
    public void getSocialChallengeDetails(String code, final ResponseHandler<ChallengeResponse> handler) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/get").
                    method(Request.Method.POST).
                    addParam("code", code).
                    user(mCurrentUser).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (handler != null) {
                                handler.onFailure(error);
                            }
                        }
                    }).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            ChallengeResponse response = new ChallengeResponse(json);
                            deliverResponse(response, handler);
                        }
                    }).
                    build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Adds include_ranking_for_num_lines to the plain lookup, carrying numRankingLines
     * as decimal text.
     */
    @Override
    public void getChallengeDetails(String challengeId, int numRankingLines, final ResponseHandler<ChallengeResponse> handler) {
        // numRankingLines is not checked, so zero or negative values go out as given; for example,
        // -1 is sent as "-1".
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/get").
                    method(Request.Method.POST).
                    addParam("id", challengeId).
                    addParam("include_ranking_for_num_lines", String.valueOf(numRankingLines)).
                    user(mCurrentUser).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (handler != null) {
                                handler.onFailure(error);
                            }
                        }
                    }).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            ChallengeResponse response = new ChallengeResponse(json);
                            deliverResponse(response, handler);
                        }
                    }).
                    build();
            mRequestQueue.add(request);
        }
    }

    /**
     * The int arguments are converted to decimal strings, while time, moves and screenRatio are
     * passed through as given. Both the reply and any error are logged at info level before they
     * reach the handler.
     */
    @Override
    public void updateChallengeScore(int challengeId, String time, String moves, int numMoves, int numHelpPacksUsed, String screenRatio, final ResponseHandler<PuzzliResponse> handler) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/update_score").
                    method(Request.Method.POST).
                    addParam("id", String.valueOf(challengeId)).
                    addParam("time", time).
                    addParam("moves_s", moves).
                    addParam("num_help_packs_used", String.valueOf(numHelpPacksUsed)).
                    addParam("scr", screenRatio).
                    addParam("num_moves", String.valueOf(numMoves)).
                    user(mCurrentUser).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Logger.logI("Updated challenge score: " + jsonObject.toString());
                            // A PuzzleResponse is built here and handed to a handler typed for
                            // PuzzliResponse, so parse() runs whatever PuzzleResponse defines.
                            PuzzliResponse response = new PuzzleResponse(jsonObject);
                            deliverResponse(response, handler);
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.logI("Failed to update challenge score: " + volleyError.getMessage());
                            if (handler != null) {
                                handler.onFailure(volleyError);
                            }
                        }
                    }).build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Takes no parameters besides the user. The raw reply is logged before it is wrapped, so the
     * log shows it even when parsing later fails.
     */
    @Override
    public void getParticipatingChallenges(final ResponseHandler<ParticipatingChallengesResponse> handler) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/all_participated").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Logger.logI("participating challenges " + response.toString());
                            ParticipatingChallengesResponse challengesResponse = new ParticipatingChallengesResponse(response);
                            deliverResponse(challengesResponse, handler);
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.logI("error on participating challenges " + error.getMessage());
                            if (handler != null) {
                                handler.onFailure(error);
                            }
                        }
                    }).build();
            mRequestQueue.add(request);
        }
    }

    /**
     * challengeId is sent as the string given. The reply is parsed as a plain PuzzliResponse and
     * delivered the same way as the other handler-based calls.
     */
    @Override
    public void claimChallengeReward(String challengeId, final ResponseHandler<PuzzliResponse> handler) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/set_bulb_reward_claimed").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    addParam("challenge_id", challengeId).
                    listener(new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            PuzzliResponse puzzliResponse = new PuzzliResponse(response);
                            deliverResponse(puzzliResponse, handler);
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (handler != null) {
                                handler.onFailure(error);
                            }
                        }
                    }).build();
            mRequestQueue.add(request);
        }

    }


    /**
     * No listeners are attached, so the caller gets no result and failures are not reported. The
     * challenge, activation, social-puzzle and onActivate calls that take no handler work the same
     * way.
     */
    @Override
    public void leaveChallenge(String challengeId) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/leave_challenge").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    addParam("challenge_id", challengeId).
                    build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Builds a URL string on the spot and sends no request; nothing is enqueued, so nothing here
     * waits on the network.
     */
    @Override
    public String getChallengeRewardsUrl(String challengeId) {
        // Stays null when no user is set, so callers must handle a null URL. Otherwise the result
        // has the shape base + "/challenge/reward_schedule/" + id +
        // "?locales=en&current_user_id=...&scce=...", with each part appended as given.
        String challengeRewardsUrl = null;
        if (mCurrentUser != null) {
            StringBuilder url = new StringBuilder(mEnvironment.getBaseUrl()).
                    append("/challenge/reward_schedule/").append(challengeId);
            url.append("?");
            // Uses only the language part of the default locale: a device set to German in Austria
            // contributes "de", without the country.
            url.append("locales=").append(Locale.getDefault().getLanguage());
            url.append("&");
            url.append("current_user_id=").append(mCurrentUser.getId());
            url.append("&");
            url.append("scce=").append(mCurrentUser.getScce());
            challengeRewardsUrl = url.toString();
        }
        return challengeRewardsUrl;

    }

    /**
     * eplev and difficulty are sent as given; the caller must already have them in the form the
     * server expects, for example an eplev built as in markProgress.
     */
    @Override
    public void createChallenge(String eplev, String difficulty, final ResponseHandler<CreateChallengeResponse> handler) {

        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/create").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    addParam("eplev", eplev).
                    addParam("difficulty", difficulty).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            CreateChallengeResponse response = new CreateChallengeResponse(json);
                            deliverResponse(response, handler);
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (handler != null) {
                                handler.onFailure(error);
                            }
                        }
                    }).build();
            mRequestQueue.add(request);
        }

    }

    /**
     * Fire-and-forget: nothing is reported back, and nothing is sent when no user is set.
     */
    @Override
    public void addMeToChallenge(String challengeId) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/add_me").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    addParam("challenge_id", challengeId).
                    build();
            mRequestQueue.add(request);
        }

    }

    /**
     * Fire-and-forget: nothing is reported back, and nothing is sent when no user is set.
     */
    @Override
    public void activateChallenge(String challengeId) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/activate").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    addParam("challenge_id", challengeId).
                    build();
            mRequestQueue.add(request);
        }

    }

    /**
     * Fire-and-forget. Whether the challenge is actually removed is decided by the server; the
     * client learns nothing about it.
     */
    @Override
    public void removeChallengeIfNobodyInvited(String challengeId) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/remove_nobody_invited_if_inactive").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    addParam("challenge_id", challengeId).
                    build();
            mRequestQueue.add(request);
        }

    }

    /**
     * Posts to "/user/on_active" like markActive, but returns quietly when no user is set instead
     * of throwing, and attaches no listeners.
     */
    @Override
    public void onActivate() {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/user/on_active").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Nothing is sent when no user is set. The builder is kept in a variable so that the puzzle id
     * can be added only when it is meaningful.
     */
    @Override
    public void submitSocialPuzzle(SocialPuzzle socialPuzzle, final ResponseHandler<CreateSocialPuzzliResponse> handler) {

        if (mCurrentUser != null) {
            PuzzliRequest.Builder requestBuilder = new PuzzliRequest.Builder();

            requestBuilder.url(mEnvironment.getBaseUrl() + "/social_puzzle/submit")
                    .method(Request.Method.POST).
                    user(mCurrentUser).
                    addParam("origin", socialPuzzle.getOrigin()).
                    addParam("difficulty", String.valueOf(socialPuzzle.getDifficulty()))
                    .listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            CreateSocialPuzzliResponse response = new CreateSocialPuzzliResponse(json);
                            deliverResponse(response, handler);
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (handler != null) {
                                handler.onFailure(error);
                            }
                        }
                    });

            // An id of -1 or 0 is treated as "no id yet", so the parameter is left out; for
            // example, an id of 42 is sent as "42", while a new puzzle with id 0 goes without
            // social_puzzle_id.
            if (socialPuzzle.getId() != -1 && socialPuzzle.getId() != 0) {
                requestBuilder.addParam("social_puzzle_id", String.valueOf(socialPuzzle.getId()));
            }
            PuzzliRequest request = requestBuilder.build();

            mRequestQueue.add(request);
        }
    }

    /**
     * Unlike submitSocialPuzzle, the puzzle id is always sent, including -1 or 0, so the puzzle
     * needs a server-side id before this call. The difficulty is taken from the puzzle itself.
     */
    @Override
    public void createChallengeWithSocialPuzzle(SocialPuzzle socialPuzzle, final ResponseHandler<CreateSocialChallengeResponse> handler) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/challenge/create_with_social_puzzle").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    addParam("social_puzzle_id", String.valueOf(socialPuzzle.getId())).
                    addParam("difficulty", String.valueOf(socialPuzzle.getDifficulty())).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            CreateSocialChallengeResponse response = new CreateSocialChallengeResponse(json);
                            deliverResponse(response, handler);
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (handler != null) {
                                handler.onFailure(error);
                            }
                        }
                    }).build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Fire-and-forget: the id is always sent, and no outcome is reported.
     */
    @Override
    public void setSocialPuzzleReady(SocialPuzzle socialPuzzle) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/social_puzzle/set_ready").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    addParam("social_puzzle_id", String.valueOf(socialPuzzle.getId())).
                    build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Lists the social puzzles on the server for the current user. Nothing is sent, and the
     * handler is never called, when no user is set.
     */
    @Override
    public void getMyPuzzles(final ResponseHandler<SocialPuzzlesResponse> handler) {

        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/social_puzzle/all").
                    method(Request.Method.POST).
                    user(mCurrentUser).
                    listener(new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {
                            SocialPuzzlesResponse response = new SocialPuzzlesResponse(json);
                            deliverResponse(response, handler);
                        }
                    }).
                    errorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (handler != null) {
                                handler.onFailure(error);
                            }
                        }
                    }).build();

            mRequestQueue.add(request);
        }
    }

    /**
     * Fire-and-forget: the caller cannot tell whether the delete succeeded.
     */
    @Override
    public void deleteSocialPuzzle(SocialPuzzle socialPuzzle) {
        if (mCurrentUser != null) {
            PuzzliRequest request = new PuzzliRequest.Builder().
                    url(mEnvironment.getBaseUrl() + "/social_puzzle/delete").
                    method(Request.Method.POST).
                    addParam("social_puzzle_id", String.valueOf(socialPuzzle.getId())).
                    user(mCurrentUser).
                    build();
            mRequestQueue.add(request);
        }
    }

    /**
     * The difficulty argument is sent, not the one stored in the puzzle. Built step by step
     * because the challenge parameter is optional.
     */
    @Override
    public void setSocialPuzzleDifficulty(SocialPuzzle socialPuzzle, int difficulty, Challenge challenge) {
        if (mCurrentUser != null) {
            PuzzliRequest.Builder requestBuilder = new PuzzliRequest.Builder();
            requestBuilder.url(mEnvironment.getBaseUrl() + "/social_puzzle/set_difficulty");
            requestBuilder.method(Request.Method.POST);
            requestBuilder.user(mCurrentUser);

            requestBuilder.addParam("social_puzzle_id", String.valueOf(socialPuzzle.getId()));
            requestBuilder.addParam("difficulty", String.valueOf(difficulty));

            // The challenge id is added only for a non-null challenge with an id above zero: an id
            // of 15 is sent as "15", while 0 or a negative id leaves the parameter out.
            if (challenge != null && challenge.getChallengeId() > 0) {
                requestBuilder.addParam("also_adjust_challenge_id", String.valueOf(challenge.getChallengeId()));
            }

            PuzzliRequest request = requestBuilder.build();
            mRequestQueue.add(request);
        }
    }

    /**
     * Needs no user and attaches none; it is a GET whose only parameter is slug_id.
     */
    @Override
    public void fetchPuzzle(String slugId, final ResponseHandler<PuzzleResponse> handler) {
        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.getBaseUrl() + "/puzzle/get").
                method(Request.Method.GET).
                addParam("slug_id", slugId).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (handler != null) {
                            handler.onFailure(volleyError);
                        }
                    }
                }).
                listener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        PuzzleResponse response = new PuzzleResponse(json);
                        deliverResponse(response, handler);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Needs no user, since this call authorizes. It also sends the device's language and its
     * standard-time UTC offset in hours.
     */
    @Override
    public void authorizeWithDeviceId(String deviceId, final ResponseHandler<AuthResponse> handler) {
        // Only the language code is sent, for example "fr" for any French locale.
        String lang = Locale.getDefault().getLanguage();
        TimeZone timeZone = TimeZone.getDefault();
        double offset = 0;
        // getRawOffset is in milliseconds and does not include daylight saving. Dividing by 1000,
        // 60 and 60 gives hours as a double: UTC+5:30 gives 19800000 ms, which becomes 5.5; UTC-5
        // becomes -5.0. A zero offset leaves the value at 0, which is sent as "0.0".
        if (timeZone.getRawOffset() != 0) {
            offset = timeZone.getRawOffset() / 1000.0 / 60 / 60;
        }
        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.getBaseUrl() + "/auth/authorize_with_device_id").
                method(Request.Method.POST).
                addParam("device_id", deviceId).
                addParam("locale", lang).
                addParam("timezone", String.valueOf(offset)).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (handler != null) {
                            handler.onFailure(volleyError);
                        }
                    }
                }).
                listener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        AuthResponse response = new AuthResponse(json);
                        deliverResponse(response, handler);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Throws IllegalStateException before building anything when no user is set. The token string
     * is forwarded unchanged.
     */
    @Override
    public void updateGcmToken(String token, final ResponseHandler<PuzzliResponse> handler) {
        validateAuth();
        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.relativeUrl("/auth/set_android_notif_token")).
                method(Request.Method.POST).
                addParam("token", token).
                user(mCurrentUser).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (handler != null) {
                            handler.onFailure(volleyError);
                        }
                    }
                }).
                listener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        PuzzliResponse response = new PuzzliResponse(json);
                        deliverResponse(response, handler);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * A GET to the same "/puzzle/submit" path as updatePuzzle, but without puzzle parameters; its
     * reply is parsed as a CreatePuzzleResponse.
     */
    @Override
    public void createPuzzle(final ResponseHandler<CreatePuzzleResponse> handler) {
        validateAuth();
        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.relativeUrl("/puzzle/submit")).
                user(mCurrentUser).
                method(Request.Method.GET).
                errorListener(new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (handler != null) {
                            handler.onFailure(volleyError);
                        }
                    }
                }).
                listener(new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        CreatePuzzleResponse response = new CreatePuzzleResponse(json);
                        deliverResponse(response, handler);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Throws IllegalStateException when no user is set. The reply is parsed as a
     * CreatePuzzleResponse and delivered to a PuzzliResponse handler.
     */
    @Override
    public void updatePuzzle(long puzzleId, int complexity, long randomKey, final ResponseHandler<PuzzliResponse> handler) {
        validateAuth();
        // randomKey is divided by 1000 with integer division before sending: 1234567 becomes
        // "1234". complexity goes out under the name num_tiles.
        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.relativeUrl("/puzzle/submit")).
                user(mCurrentUser).
                addParam("puzzle_id", String.valueOf(puzzleId)).
                addParam("num_tiles", String.valueOf(complexity)).
                addParam("srand_key", String.valueOf(randomKey / 1000L)).
                // The puzzle kind is hardcoded.
                addParam("kind", "JordansPuzzle").
                method(Request.Method.GET).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (handler != null) {
                            handler.onFailure(volleyError);
                        }
                    }
                }).
                listener(new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        CreatePuzzleResponse response = new CreatePuzzleResponse(json);
                        deliverResponse(response, handler);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Throws IllegalStateException when no user is set. Uses GET even though it changes the
     * puzzle's state on the server.
     */
    @Override
    public void markPuzzleReady(long puzzleId, final ResponseHandler<PuzzliResponse> handler) {
        validateAuth();
        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.relativeUrl("/puzzle/set_ready")).
                user(mCurrentUser).
                addParam("puzzle_id", String.valueOf(puzzleId)).
                method(Request.Method.GET).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (handler != null) {
                            handler.onFailure(volleyError);
                        }
                    }
                }).
                listener(new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        PuzzliResponse response = new PuzzliResponse(json);
                        deliverResponse(response, handler);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Throws IllegalStateException when no user is set; puzzle must be non-null, because its id is
     * read while the request is built.
     */
    @Override
    public void markPuzzleSolved(Puzzle puzzle, long timeInMillis, final ResponseHandler<PuzzliResponse> handler) {
        validateAuth();
        // The solve time is reduced to whole seconds by integer division: 65999 ms is sent as
        // "65".
        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.relativeUrl("/puzzle/solved")).
                user(mCurrentUser).
                addParam("id", String.valueOf(puzzle.getId())).
                addParam("time", String.valueOf(timeInMillis / 1000L)).
                method(Request.Method.POST).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (handler != null) {
                            handler.onFailure(volleyError);
                        }
                    }
                }).
                listener(new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        PuzzliResponse response = new PuzzliResponse(json);
                        deliverResponse(response, handler);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Throws IllegalStateException when no user is set. A GET with no parameters besides the user;
     * the reply is wrapped as a BridgedLandingResponse.
     */
    @Override
    public void bridgedLanding(final ResponseHandler<BridgedLandingResponse> handler) {
        validateAuth();
        PuzzliRequest request = new PuzzliRequest.Builder().
                url(mEnvironment.relativeUrl("/puzzle/rland")).
                user(mCurrentUser).
                method(Request.Method.GET).
                errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (handler != null) {
                            handler.onFailure(volleyError);
                        }
                    }
                }).
                listener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        BridgedLandingResponse response = new BridgedLandingResponse(json);
                        deliverResponse(response, handler);
                    }
                }).build();
        mRequestQueue.add(request);
    }

    /**
     * Runs at the start of the strict methods, so the exception reaches the caller synchronously
     * and no request is built or enqueued.
     */
    private void validateAuth() {
        if (mCurrentUser == null) {
            throw new IllegalStateException("Not authorized!");
        }
    }

    /**
     * Shared success path for every handler-based call. The type parameter ties the handler to the
     * response type, so each handler receives the subclass its call created.
     */
    private <T extends PuzzliResponse> void deliverResponse(T response, ResponseHandler<T> handler) {
        try {
            // Parsing runs before onSuccess, so the handler always sees a parsed response. If
            // parse throws PuzzliClientException, onSuccess is skipped.
            response.parse();
            if (handler != null) {
                handler.onSuccess(response);
            }
        } catch (PuzzliClientException exc) {
            // With a null handler, a parse failure is dropped without any log, because nothing
            // else catches it.
            if (handler != null) {
                handler.onFailure(exc);
            }
        }
    }
}
