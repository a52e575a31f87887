/*
 * Builds a SocialPuzzle from the social_puzzle object at construction, with no status check; a
 * missing or malformed object leaves getSocialPuzzle returning null.
 */
package com.torvolia.app.webservices;

import com.torvolia.app.model.SocialPuzzle;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateSocialPuzzliResponse extends PuzzliResponse {

    private SocialPuzzle socialPuzzle;

    public CreateSocialPuzzliResponse(JSONObject jsonResponse) {
        super(jsonResponse);
        try {
            socialPuzzle = new SocialPuzzle(jsonResponse.getJSONObject("social_puzzle"));
        } catch (JSONException e) {
        }
    }

    public SocialPuzzle getSocialPuzzle() {
        return socialPuzzle;
    }
}
