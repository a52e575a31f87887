/*
 * Lazily creates and caches one PuzzliClientImpl with a Volley request queue and the beta or
 * production environment, returning that same instance on each call.
 */
package com.torvolia.app.webservices;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.torvolia.app.BuildConfig;

/**
 * Provides a way to obtain a Puzzli backend client instance.
 */
public class PuzzliClientFactory {

  private static PuzzliClientImpl defaultInstance = null;

  public static PuzzliClient obtainInstance(Context context) {
    if (defaultInstance == null) {
      ClientEnvironment environment = applicationEnvironment();
      // The context is used only on the first call; later calls reuse the cached client and ignore
      // it.
      RequestQueue requestQueue = Volley.newRequestQueue(context);

      defaultInstance = new PuzzliClientImpl(requestQueue, environment);
    }

    return defaultInstance;
  }

  private static ClientEnvironment applicationEnvironment() {
    return BuildConfig.isBeta ? ClientEnvironment.STAGING : ClientEnvironment.PRODUCTION;
  }

}
