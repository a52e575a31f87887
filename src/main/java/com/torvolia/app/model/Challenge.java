/*
 * Holds one challenge as read from a server JSON object, together with its owner, an optional
 * social puzzle and the compact results of other players. The JSON constructor fills every field
 * once, using sentinel defaults for missing keys. After that the getters only read this state,
 * apart from setExpired. Whether a social puzzle is present decides how getChallengeUrl and
 * getChallengeThumbUrl build their results: from the social puzzle's code and thumb, or from
 * challengeId and eplev.
 */
package com.torvolia.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Challenge implements Serializable {
    public static final long serialVersionUID = 1L;
    private PuzzliUser user;
    private int challengeId;
    private String eplev;
    private int difficulty;
    private boolean active;
    private double bestTime;
    private int numOfParticipants;
    private String bestUsername;
    private int place;
    private double myTime;
    private boolean expired;
    /**
     * Milliseconds, converted from the server's seconds value; 0 when the key is missing.
     */
    private long expiresAt;
    private int bulbRewardForMe;
    private boolean bulbRewardClaimed;
    private boolean dailyChallenge;
    private SocialPuzzle socialPuzzle;
    /**
     * Stays null, not empty, when the JSON has no results array, so callers must check for null.
     */
    private List<ChallengeUser> otherUsers;

    public Challenge(JSONObject jsonObject) {
        // A PuzzliUser is always created, even without a "user" key; its constructor then leaves
        // its fields at Java defaults.
        this.user = new PuzzliUser(jsonObject.optJSONObject("user"));
        final JSONObject socialPuzzleJson = jsonObject.optJSONObject("social_puzzle");
        if (socialPuzzleJson != null) {
            this.socialPuzzle = new SocialPuzzle(socialPuzzleJson);
        } else {
            this.socialPuzzle = null;
        }
        final JSONArray challengeResults = jsonObject.optJSONArray("challenge_results_compact");
        if (challengeResults != null) {
            this.otherUsers = new ArrayList<ChallengeUser>(challengeResults.length());
            for (int i = 0; i<challengeResults.length(); i++) {
                // optJSONObject returns null for an entry that is not an object; ChallengeUser
                // accepts null and keeps its default values.
                otherUsers.add(new ChallengeUser(challengeResults.optJSONObject(i)));
            }
        }
        // Missing numeric keys mostly fall back to -1, but num_participants, my_time and the
        // reward fields fall back to 0, so the sentinel differs per field.
        this.challengeId = jsonObject.optInt("id", -1);
        this.eplev = jsonObject.optString("eplev", null);
        this.difficulty = jsonObject.optInt("difficulty", -1);
        this.active = jsonObject.optBoolean("active", false);
        this.bestTime = jsonObject.optDouble("best_time", -1);
        this.numOfParticipants = jsonObject.optInt("num_participants", 0);
        this.bestUsername = jsonObject.optString("best_user_name", null);
        this.place = jsonObject.optInt("place", -1);
        this.myTime = jsonObject.optDouble("my_time", 0);
        this.expired = jsonObject.optBoolean("expired", false);
        // Example: expires_at_ts 90 becomes 90000; the multiplication is done on a long, so large
        // second values fit.
        this.expiresAt = jsonObject.optLong("expires_at_ts", 0) * 1000; //from seconds to millis
        this.bulbRewardForMe = jsonObject.optInt("bulb_reward_for_me", 0);
        this.bulbRewardClaimed = jsonObject.optBoolean("bulb_reward_claimed", false);
        final String kind = jsonObject.optString("kind");
        // Only kind "puzzli", in any letter case, marks a daily challenge; a missing kind reads as
        // an empty string and so gives false.
        if ("puzzli".equalsIgnoreCase(kind)) {
            dailyChallenge = true;
        } else {
            dailyChallenge = false;
        }
    }

    /**
     * Leaves every other field at Java defaults, including a null socialPuzzle, so the challenge
     * counts as non-social and getChallengeUrl uses the given id.
     */
    public Challenge(int challengeId) {
        this.challengeId = challengeId;
    }

    public PuzzliUser getUser() {
        return user;
    }

    public int getChallengeId() {
        return challengeId;
    }

    public String getEplev() {
        return eplev;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public boolean isActive() {
        return active;
    }

    public double getBestTime() {
        return bestTime;
    }

    public int getNumOfParticipants() {
        return numOfParticipants;
    }

    public String getBestUsername() {
        return bestUsername;
    }

    public int getPlace() {
        return place;
    }

    public double getMyTime() {
        return myTime;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired() {
        this.expired = true;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isBulbRewardClaimed() {
        return bulbRewardClaimed;
    }

    public int getBulbRewardForMe() {
        return bulbRewardForMe;
    }

    /**
     * True only for an unclaimed positive reward: 5 unclaimed gives true, while 5 claimed or 0
     * gives false.
     */
    public boolean isRewardWaitingForMe() {
        return !bulbRewardClaimed && bulbRewardForMe > 0;
    }

    public List<ChallengeUser> getOtherUsers() {
        return otherUsers;
    }

    /**
     * Returns an empty string when the challenge is not social and eplev is null.
     */
    public String getChallengeThumbUrl() {
        String thumbUrl = "";
        if (!isSocialPuzzle()) {
            if (eplev != null) {
                // Splits eplev on '-', using the first piece as a path segment and the second
                // inside the file name: "a-b" gives .../a/thumb512-b.jpg. eplev needs at least one
                // hyphen.
                String[] eplevArr = getEplev().split("-");
                thumbUrl = "http://stock.tiles-cdn.example/" + eplevArr[0] + "/thumb512-" + eplevArr[1] + ".jpg";
            }
        } else {
            thumbUrl = socialPuzzle.getThumb();
        }
        return thumbUrl;
    }

    public boolean isDailyChallenge() {
        return dailyChallenge;
    }

    public String getChallengeUrl() {
        if (!isSocialPuzzle()) {
            return "http://tilegame.example/c/" + challengeId;
        } else {
            return "http://tilegame.example/p/" + socialPuzzle.getCode();
        }
    }

    public boolean isSocialPuzzle() {
        return socialPuzzle != null;
    }

    public SocialPuzzle getSocialPuzzle() {
        return socialPuzzle;
    }

    /**
     * Lists only identity and ranking fields; times, expiry, rewards, the social puzzle and the
     * other users are left out.
     */
    @Override
    public String toString() {
        return "Challenge{" +
                "user=" + user +
                ", challengeId=" + challengeId +
                ", eplev='" + eplev + '\'' +
                ", difficulty=" + difficulty +
                ", active=" + active +
                ", bestTime=" + bestTime +
                ", numOfParticipants=" + numOfParticipants +
                ", bestUsername='" + bestUsername + '\'' +
                ", place=" + place +
                '}';
    }
}
