/*
 * Builds Volley JSON requests for the game backend and parses each reply body into a JSONObject. A
 * Builder gathers the method, URL, listeners and a parameter map preloaded with client details.
 * build() then moves the parameters into the URL query for GET, or into a JSON body otherwise.
 */
package com.torvolia.app.webservices;

import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.torvolia.app.BuildConfig;
import com.torvolia.app.model.User;
import com.torvolia.app.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PuzzliRequest extends JsonRequest<JSONObject> {
  private final Gson gson;

  /**
   * For GET the builder's body was never set, so the request goes out without a body.
   */
  private PuzzliRequest(Builder builder) {
    super(builder.method, builder.url, builder.body,
        builder.listener, builder.errorListener);

    gson = builder.gson;
  }

  @Override
  protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
    try {
      // Decodes the raw bytes with the charset named in the response headers before parsing the
      // JSON.
      String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      JSONObject obj = new JSONObject(jsonString);
      // Parsing the cache headers lets Volley apply the reply's caching rules.
      return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      // Decoding or JSON failures become a VolleyError wrapping the cause, which goes to the error
      // listener.
      return Response.error(new VolleyError(e));
    } catch (JSONException je) {
      return Response.error(new VolleyError(je));
    }
  }

  public static class Builder {
    private int method;
    private String url;
    private String body;
    private Gson gson;
    /**
     * Values are either strings or string maps; build() turns each map into a nested JSON object.
     */
    private Map<String, Object> params;

    private Response.Listener<JSONObject> listener;
    private Response.ErrorListener errorListener;

    public Builder() {
      params = new HashMap<>();

      params.put("platform", "android");
      params.put("dbg", String.valueOf(BuildConfig.DEBUG));
      params.put("sysv", String.valueOf(Build.VERSION.SDK_INT));
      params.put("ver", String.valueOf(BuildConfig.VERSION_CODE));
      params.put("locales", Locale.getDefault().getLanguage());
    }

    /**
     * Adding a key that already exists replaces its earlier value, including the defaults set in
     * the constructor.
     */
    public Builder addParam(String key, String value) {
      params.put(key, value);
      return this;
    }

    public Builder addParam(String key, Map<String, String> value) {
      params.put(key, value);
      return this;
    }

    public Builder method(int method) {
      this.method = method;
      return this;
    }

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    /**
     * The user must be non-null; its id and scce are added as parameters.
     */
    public Builder user(User user) {
      addParam("current_user_id", String.valueOf(user.getId()));
      addParam("scce", user.getScce());

      return this;
    }

    public Builder errorListener(Response.ErrorListener errorListener) {
      this.errorListener = errorListener;
      return this;
    }

    public Builder listener(Response.Listener<JSONObject> listener) {
      this.listener = listener;
      return this;
    }

    public Builder gson(Gson gson) {
      this.gson = gson;
      return this;
    }

    public PuzzliRequest build() {
      // An unset method stays 0, which equals Request.Method.GET, so a builder that never calls
      // method() sends a GET.
      if (method == Request.Method.GET) {
        url = StringUtils.urlQueryString(url, params);
      } else {
        JSONObject jsonObject = new JSONObject();
        for (String key : params.keySet()) {
          try {
            // e.g. params {"a":"1", "m":{"k":"v"}} become the body {"a":"1","m":{"k":"v"}}.
            if (params.get(key) instanceof Map) {
              JSONObject json = new JSONObject();
              Map<String, String> smallMap = (Map<String, String>) params.get(key);
              for (String smallKey : smallMap.keySet()) {
                json.put(smallKey, smallMap.get(smallKey));
              }
              jsonObject.put(key, json);
            } else {
              jsonObject.put(key, params.get(key));
            }
          } catch (JSONException e) {
            // A key that fails to serialize is logged and left out, while the remaining keys are
            // still sent.
            e.printStackTrace();
          }
        }
        body = jsonObject.toString();
      }

      return new PuzzliRequest(this);
    }
  }
}
