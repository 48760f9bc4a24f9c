package com.galneren.smartcharger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galneren.smartcharger";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.10";
  public static final int VERSION_CODE = 60;
}
