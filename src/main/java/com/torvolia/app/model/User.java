/*
 * Holds the user id and scce and converts them to and from a JSON string with the keys "id" and
 * "scce". Output from toJson can therefore be passed back to the string constructor.
 */
package com.torvolia.app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private long mId;
	private String mScce;

	public User(long id, String scce) {
		mId = id;
		mScce = scce;
	}

	public User(String json) {
		try {
			JSONObject userJson = new JSONObject(json);
			mId = userJson.getLong("id");
			mScce = userJson.getString("scce");
		} catch (JSONException e) {
			// Missing keys or malformed text surface as an unchecked exception that carries the
			// parser's message.
			throw new RuntimeException("Invalid user json: " + e.getMessage());
		}
	}
	
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", mId);
			json.put("scce", mScce);
		} catch (JSONException e) {
			throw new RuntimeException("Can't serialize user to json");
		}
		return json.toString();
	}

	public long getId() {
		return mId;
	}

	public String getScce() {
		return mScce;
	}
}
