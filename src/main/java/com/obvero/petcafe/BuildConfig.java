package com.obvero.petcafe;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.obvero.petcafe";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 197;
  public static final String VERSION_NAME = "0.87.2";
}
