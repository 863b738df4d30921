package com.welrenix.hltcs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welrenix.hltcs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Android_HLTCS";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1018.1.2";
}
