/*
 * Turns the challenges array into a list of Challenge objects at construction, with no status
 * check.
 */
package com.torvolia.app.webservices;

import com.torvolia.app.model.Challenge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticipatingChallengesResponse extends PuzzliResponse {
    private List<Challenge> challengeList;

    public ParticipatingChallengesResponse(JSONObject jsonResponse) {
        super(jsonResponse);
        try {
            JSONArray challengesArr = jsonResponse.getJSONArray("challenges");
            challengeList = new ArrayList<Challenge>(challengesArr.length());
            for (int i = 0; i < challengesArr.length(); i++) {
                Challenge challenge = new Challenge(challengesArr.getJSONObject(i));
                challengeList.add(challenge);
            }
        } catch (JSONException e) {
            // If the array is missing, the list stays null; if element 2 of 4 fails, the list
            // keeps only elements 0 and 1, since it was created before the loop.
            e.printStackTrace();
        }
    }

    public List<Challenge> getChallengeList() {
        return challengeList;
    }
}
