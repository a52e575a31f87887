/*
 * Reads the "friends" array of a rank list JSON into PuzzliUser objects and finds the entry
 * flagged as the current user.
 */
package com.torvolia.app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankList {
	private List<PuzzliUser> users;

	public RankList(JSONObject rankListJson) {
		try {
			users = new ArrayList<PuzzliUser>();
			JSONArray usersJson = rankListJson.getJSONArray("friends");
            final int len = usersJson.length();
			for (int i=0; i<len; i++) {
				users.add(new PuzzliUser(usersJson.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// A missing array or a non-object entry fails the whole list.
			throw new RuntimeException("Invalid rankList json: " + e.getMessage());
		}
	}

	public int getIndexOfMe() {
		for (int i = 0; i<users.size(); i++) {
			if (users.get(i).isMe()) {
				return i;
			}
		}

		// Returns 0 when no entry is flagged or the list is empty, which is the same result as the
		// current user being first.
		return 0;
	}
	
	public List<PuzzliUser> getUsers() {
		return users;
	}
}
