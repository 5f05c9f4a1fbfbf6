package com.galbevio.icity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galbevio.icity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hezai";
  public static final int VERSION_CODE = 169;
  public static final String VERSION_NAME = "3.2.0";
}
