/*
 * Builds a Challenge from the challenge object as soon as the reply is constructed, with no status
 * check.
 */
package com.torvolia.app.webservices;

import com.torvolia.app.model.Challenge;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeResponse extends PuzzliResponse {
    private Challenge challenge;

    public ChallengeResponse(JSONObject jsonResponse) {
        super(jsonResponse);
        try {
            // A missing or malformed object leaves challenge null.
            challenge = new Challenge(jsonResponse.getJSONObject("challenge"));
        } catch (JSONException e) {
        }
    }

    public Challenge getChallenge() {
        return challenge;
    }
}
