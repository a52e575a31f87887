/*
 * Reads the signed-in user's id and scce from an auth reply, once the base status check has
 * passed.
 */
package com.torvolia.app.webservices;

import com.torvolia.app.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponse extends PuzzliResponse {
  private User mUser;

  public AuthResponse(JSONObject jsonResponse) {
    super(jsonResponse);
  }

  @Override
  public void parse() throws PuzzliClientException {
    // A non-ok status throws here, before any user field is read.
    super.parse();

    try {
      JSONObject user = jsonResponse.getJSONObject("user");
      long id = user.getLong("id");
      String scce = user.getString("scce");
      mUser = new User(id, scce);
    } catch (JSONException ex) {
      // A missing user, id or scce field ends parsing here and leaves mUser null.
      throw new PuzzliClientException(ex.getMessage());
    }
  }

  public User getUser() {
    return mUser;
  }
}
