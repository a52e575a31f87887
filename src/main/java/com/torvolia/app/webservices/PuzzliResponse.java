/*
 * Base reply that checks the status field; subclasses call parse() before reading their own
 * fields.
 */
package com.torvolia.app.webservices;

import org.json.JSONObject;

public class PuzzliResponse {
  protected JSONObject jsonResponse;
  private boolean mSuccess = false;

  public PuzzliResponse(JSONObject jsonResponse) {
    this.jsonResponse = jsonResponse;
  }

  public void parse() throws PuzzliClientException {
    String parsedStatus = jsonResponse.optString("status");

    // Any status but "ok" throws, e.g. status "fail" with error "x" gives "Error: x", and no error
    // text gives "Error: Unknown error".
    if (!"ok".contentEquals(parsedStatus)) {
      String error = jsonResponse.optString("error");

      if (error == null || error.isEmpty()) {
        error = "Unknown error";
      }

      throw new PuzzliClientException("Error: " + error);
    } else {
      mSuccess = true;
    }
  }

  public boolean isSuccess() {
    return mSuccess;
  }
}
