/*
 * Reads the new challenge id at construction; optInt yields 0 when the field is absent or not a
 * number.
 */
package com.torvolia.app.webservices;

import org.json.JSONObject;

public class CreateChallengeResponse extends PuzzliResponse {
    private int challengeId;

    public CreateChallengeResponse(JSONObject jsonResponse) {
        super(jsonResponse);
        challengeId = jsonResponse.optInt("challenge_id");
    }

    public int getChallengeId() {
        return challengeId;
    }
}
