// Stand-in for the Facebook SDK's GraphRequest: only the members this app calls. It answers the
// Open Graph lookup of a URL ("/" with an "id" parameter) locally, giving each URL one object id.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, String> sObjectIds = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath,
                                                   Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(lookUp());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    /** The URL's object, or null without a token or for any other path. */
    private JSONObject lookUp() {
        String url = parameters.getString("id");
        if (accessToken == null || url == null || !"/".equals(graphPath)) {
            return null;
        }
        String objectId;
        synchronized (sObjectIds) {
            objectId = sObjectIds.get(url);
            if (objectId == null) {
                objectId = String.valueOf(1000000 + sObjectIds.size() + 1);
                sObjectIds.put(url, objectId);
            }
        }
        try {
            return new JSONObject().put("id", url).put("og_object", new JSONObject().put("id", objectId));
        } catch (JSONException e) {
            return null;
        }
    }
}
