package com.torvolia.app.webservices;

import com.torvolia.app.BuildConfig;

public enum ClientEnvironment {
  STAGING("https://staging.game-backend.example",
      "https://media-bucket.example/__test__"),
  PRODUCTION("https://game-backend.example",
      "https://media-bucket.example");

  public static ClientEnvironment currentEnvironment() {
    return BuildConfig.isBeta ? STAGING : PRODUCTION;
  }

  private final String mBaseUrl;
  private final String mS3Url;

  ClientEnvironment(String baseUrl, String s3Url) {
    mBaseUrl = baseUrl;
    mS3Url = s3Url;
  }

  public String getBaseUrl() {
    return mBaseUrl;
  }

  public String getS3Url() {
    return mS3Url;
  }

  /**
   * Produces the absolute URL for the given relative URL string.
   * e.g. if url is "example", this produces "https://baseUrl/example".
   * @param url - URL segment
   * @return an absolute URL that combines base URL and given URL
   */
  public String relativeUrl(String url) {
    if (!url.startsWith("/") && !url.startsWith("?")) {
      url = "/" + url;
    }

    return mBaseUrl + url;
  }

  public String relativeS3Url(String url) {
    if (!url.startsWith("/") && !url.startsWith("?")) {
      url = "/" + url;
    }

    return mS3Url + url;
  }
}
