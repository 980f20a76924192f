package com.example.one_app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.chic.oneapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oneapp";
  public static final int VERSION_CODE = 20230911;
  public static final String VERSION_NAME = "1.3.7";
}
