package com.torvolia.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.torvolia.app";
  public static final String BUILD_TYPE = "torvolia";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 230;
  public static final String VERSION_NAME = "4.48";
  public static final boolean EXPERIMENTAL = Boolean.parseBoolean("false");
  public static final boolean isBeta = Boolean.parseBoolean("false");
}
