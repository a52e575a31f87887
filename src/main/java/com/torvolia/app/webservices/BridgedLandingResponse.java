/*
 * Extracts a slug from the path field of a landing reply, stripping the deep link prefix when it
 * is present.
 */
package com.torvolia.app.webservices;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgedLandingResponse extends PuzzliResponse{
    private String mSlug;

    public BridgedLandingResponse(JSONObject jsonResponse) {
        super(jsonResponse);
    }

    @Override
    public void parse() throws PuzzliClientException {
        String path = null;
        try {
            path = jsonResponse.getString("path");
        } catch (JSONException ex) {
            throw new PuzzliClientException(ex.getMessage());
        }
        // A JSON null comes back from getString as the text "null", so it is rejected like an
        // absent value.
        if (path == null || "null".contentEquals(path)) {
            throw new PuzzliClientException("Missing slug in response");
        }
        // The slug follows the deep link prefix
        String[] pathSegments = path.split("puzzli://a/");
        if (pathSegments.length != 0) {
            path = pathSegments[pathSegments.length - 1];
        }
        mSlug = path;
    }

    public String getSlug() {
        return mSlug;
    }
}
