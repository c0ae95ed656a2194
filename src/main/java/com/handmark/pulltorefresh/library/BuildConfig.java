package com.handmark.pulltorefresh.library;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.handmark.pulltorefresh.library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2110;
  public static final String VERSION_NAME = "2.1.1";
}
