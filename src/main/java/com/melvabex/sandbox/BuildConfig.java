package com.melvabex.sandbox;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melvabex.sandbox";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 150;
  public static final String VERSION_NAME = "1.5.5";
  // Fields from build type: release
  public static final boolean LOG = false;
  public static final String BuildVersion = "180111.105924.RM";
}
