/*
 * Turns the social_puzzles array into a list of SocialPuzzle objects at construction, with no
 * status check.
 */
package com.torvolia.app.webservices;

import com.torvolia.app.model.SocialPuzzle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialPuzzlesResponse extends PuzzliResponse {
    private List<SocialPuzzle> socialPuzzles;

    public SocialPuzzlesResponse(JSONObject jsonResponse) {
        super(jsonResponse);
        try {
            JSONArray socialPuzzlesArr = jsonResponse.getJSONArray("social_puzzles");
            socialPuzzles = new ArrayList<SocialPuzzle>(socialPuzzlesArr.length());
            for (int i = 0; i < socialPuzzlesArr.length(); i++) {
                SocialPuzzle socialPuzzle = new SocialPuzzle(socialPuzzlesArr.getJSONObject(i));
                socialPuzzles.add(socialPuzzle);
            }
        } catch (JSONException e) {
            // Any parse failure replaces the list and discards entries already added, so
            // getSocialPuzzles returns an empty list rather than null or a partial one.
            socialPuzzles = new ArrayList<SocialPuzzle>();
            e.printStackTrace();
        }
    }

    public List<SocialPuzzle> getSocialPuzzles() {
        return socialPuzzles;
    }
}
