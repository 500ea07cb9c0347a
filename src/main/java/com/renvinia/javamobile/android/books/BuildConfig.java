package com.renvinia.javamobile.android.books;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvinia.javamobile.android.books";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000038;
  public static final String VERSION_NAME = "11.1.3";
  public static final boolean DEBUG_MODE = false;
}
