package com.caldevio.kada;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.caldevio.kada";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 96;
  public static final String VERSION_NAME = "4.0.40";
  public static final boolean DEBUG_MODE = false;
}
